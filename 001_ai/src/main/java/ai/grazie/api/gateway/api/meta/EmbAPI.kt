package ai.grazie.api.gateway.api.meta

import ai.grazie.emb.DoubleTextEmbedding
import ai.grazie.model.cloud.API
import kotlinx.serialization.Serializable

/** Endpoints of the text embedding service; the answer comes in CBOR. */
public object EmbAPI {
    /**
     * Embed groups versions. V1 keeps the path without a version suffix.
     */
    public object Embed {
        public object V1 : API {
            override val path: String = "/emb/embed"

            /**
             * A null model leaves the model out of the request's choice.
             */
            @Serializable
            public data class Request(val texts: List<String>, val model: String? = null)

            @Serializable
            public data class Response(val embeddings: List<DoubleTextEmbedding>)
        }
    }
}
