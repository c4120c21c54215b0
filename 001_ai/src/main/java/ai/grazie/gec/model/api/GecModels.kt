/*
 * Declares the serializable request and response shapes for grammar-correction calls, grouped by
 * endpoint and then by version through nested objects. CorrectText takes whole paragraphs and
 * returns problems with the languages it analyzed, while each Correct version takes one language
 * and a list of texts or sentences.
 */
package ai.grazie.gec.model.api

import ai.grazie.gec.model.CorrectionServiceType
import ai.grazie.gec.model.SentenceWithCorrections
import ai.grazie.gec.model.doc.Paragraph
import ai.grazie.gec.model.problem.Problem
import ai.grazie.gec.model.problem.SentenceWithProblems
import ai.grazie.gec.model.request.ClientAbility
import ai.grazie.gec.model.settings.UserSettings
import ai.grazie.nlp.langs.Language
import ai.grazie.text.exclusions.SentenceWithExclusions
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

@SafeJsExport
object GecModels {
    object CorrectText {
        object V1 {
            /**
             * Every field after paragraphs defaults to null, so kotlinx.serialization decodes a
             * payload that omits them.
             */
            @Serializable
            data class Request(
                val paragraphs: List<Paragraph>,
                val services: Set<CorrectionServiceType>? = null,
                val userSettings: UserSettings? = null,
                val clientAbilities: Set<ClientAbility>? = null
            )

            /**
             * sentenceBoundaries is nullable with a null default, so a payload without it still
             * decodes.
             */
            @Serializable
            data class Response(
                val corrections: List<Problem>,
                val analyzedLanguages: List<Language>,
                val sentenceBoundaries: List<Int>? = null
            )
        }
    }

    object Correct {
        object V1 {
            @Serializable
            data class Request(val lang: Language, val texts: List<String>, val services: Set<CorrectionServiceType>? = null)

            @Serializable
            data class Response(val corrections: List<SentenceWithCorrections>)
        }

        object V2 {
            @Serializable
            data class Request(val lang: Language, val sentences: List<String>, val services: Set<CorrectionServiceType>? = null)

            @Serializable
            data class Response(val corrections: List<SentenceWithProblems>)
        }

        object V3 {
            /**
             * Unlike V2, each sentence carries its own exclusions, and the request adds optional
             * user settings and client abilities.
             */
            @Serializable
            data class Request(
                val lang: Language, val sentences: List<SentenceWithExclusions>, val services: Set<CorrectionServiceType>? = null,
                val userSettings: UserSettings? = null, val clientAbilities: Set<ClientAbility>? = null
            )

            /**
             * Same response shape as V2, so a V2 caller can read it unchanged.
             */
            @Serializable
            data class Response(val corrections: List<SentenceWithProblems>)
        }
    }
}
