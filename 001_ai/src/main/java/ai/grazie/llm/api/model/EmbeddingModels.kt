/*
 * Versioned request and response payloads for text embeddings, all serializable with
 * kotlinx.serialization; each Request implements EmbeddingRequest and has a mutable profile.
 */
package ai.grazie.llm.api.model

import ai.grazie.emb.DoubleTextEmbedding
import ai.grazie.model.llm.parameters.LLMConfig
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.utils.attributes.Attributes
import kotlinx.serialization.Serializable

object EmbeddingModels {
    /**
     * Sealed, so implementers must be declared in this package and module.
     */
    sealed interface EmbeddingRequest : BaseRequest

    @Deprecated("In favor of V2")
    object V1 {
        @Serializable data class Request(val text: String, override var profile: LLMProfileID) : EmbeddingRequest

        @Serializable data class Response(val embeddings: DoubleTextEmbedding)
    }

    object V2 {
        /**
         * Takes a list of texts, and Response returns a list of embeddings; parameters are
         * optional and default to null.
         */
        @Serializable data class Request(val texts: List<String>, override var profile: LLMProfileID, val parameters: Attributes? = null) : EmbeddingRequest

        @Serializable data class Response(val embeddings: List<DoubleTextEmbedding>)
    }

    object V9 {
        @Serializable
        data class Request(
            val texts: List<String>,
            override var profile: LLMProfileID,
            val parameters: LLMConfig = LLMConfig.default(),
        ) : EmbeddingRequest

        @Serializable data class Response(val embeddings: List<DoubleTextEmbedding>)
    }
}
