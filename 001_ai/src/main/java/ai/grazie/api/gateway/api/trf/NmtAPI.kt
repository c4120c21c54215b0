/*
 * Declares the one translation route: a batch of texts goes out with a source and a target
 * language, and a list of translations comes back.
 */
package ai.grazie.api.gateway.api.trf

import ai.grazie.model.cloud.API
import ai.grazie.nlp.langs.Language
import ai.grazie.nmt.SentenceWithTranslation
import kotlinx.serialization.Serializable

/** Endpoints of the machine translation service. */
public object NmtAPI {
    public object Translate : API {
        override val path: String = "/trf/nmt/translate"

        @Serializable
        public data class Request(val texts: List<String>, val fromLang: Language, val toLang: Language)

        @Serializable
        public data class Response(val translations: List<SentenceWithTranslation>)
    }
}
