/*
 * Declares the word definition route: its Request names a text, the range of the word in it and
 * the language, and its Response carries one definition.
 */
package ai.grazie.api.gateway.api.meta

import ai.grazie.def.WordDefinition
import ai.grazie.model.cloud.API
import ai.grazie.nlp.langs.Language
import ai.grazie.text.TextRange
import kotlinx.serialization.Serializable

/** Endpoints of the word definition service. */
public object DefAPI {
    /**
     * Groups the versions of the define route; only V2 is declared.
     */
    public object Define {
        /** Defines the word of [Request.text] at [Request.interval]. */
        public object V2 : API {
            override val path: String = "/def/define/v2"

            @Serializable
            public data class Request(val text: String, val interval: TextRange, val language: Language)

            @Serializable
            public data class Response(val descriptor: WordDefinition)
        }
    }
}
