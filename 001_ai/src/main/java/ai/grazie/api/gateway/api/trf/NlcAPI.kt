package ai.grazie.api.gateway.api.trf

import ai.grazie.model.cloud.API
import ai.grazie.nlc.CompletionContext
import ai.grazie.nlc.SentenceWithCompletions
import ai.grazie.nlp.langs.Language
import kotlinx.serialization.Serializable

/** Endpoints of the natural-language completion service. */
public object NlcAPI {
    public object Complete {
        /** Completes the end of [Request.context] itself, with no typed prefix. */
        public object V2 : API {
            /**
             * Unlike V3 and V4, the request has no prefix field.
             */
            override val path: String = "/trf/nlc/complete/v2"

            @Serializable
            public data class Request(val context: String, val lang: Language)

            /**
             * All three versions answer the same type, so changing the version does not change how
             * answers are read.
             */
            @Serializable
            public data class Response(val completions: SentenceWithCompletions)
        }

        /** Completes the [Request.prefix] typed after [Request.context]. */
        public object V3 : API {
            override val path: String = "/trf/nlc/complete/v3"

            @Serializable
            public data class Request(val context: String, val prefix: String, val lang: Language)

            @Serializable
            public data class Response(val completions: SentenceWithCompletions)
        }

        /** As V3, with what is known about the document being written. */
        public object V4 : API {
            /**
             * The request keeps V3's fields in the same order and adds completionContext.
             */
            override val path: String = "/trf/nlc/complete/v4"

            @Serializable
            public data class Request(val context: String, val prefix: String, val lang: Language, val completionContext: CompletionContext)

            @Serializable
            public data class Response(val completions: SentenceWithCompletions)
        }
    }
}
