package ai.grazie.api.gateway.api.meta

import ai.grazie.model.cloud.API
import ai.grazie.ner.model.SentenceWithNERAnnotations
import ai.grazie.nlp.langs.Language
import kotlinx.serialization.Serializable

/** Endpoints of the named entity recognition service. */
public object NerAPI {
    /**
     * Annotate only groups versions.
     */
    public object Annotate {
        /** Annotates the named entities of sentences in one language, with the model [Request.version] if given. */
        public object V1 : API {
            /**
             * The path carries no version even though the object is V1. Version here is the
             * model's, sent in the request.
             */
            override val path: String = "/ner/annotate"

            @Serializable
            public data class Request(val language: Language, val sentences: List<String>, val version: String? = null)

            @Serializable
            public data class Response(val annotations: List<SentenceWithNERAnnotations>)
        }
    }
}
