/*
 * Turns texts into embeddings; both deprecated embed overloads delegate to embedWithMetadata, the
 * only method implementers must write.
 */
package ai.grazie.llm.services

import ai.grazie.emb.DoubleTextEmbedding
import ai.grazie.model.llm.embedding.LLMEmbeddingData
import ai.grazie.utils.attributes.Attributes

public interface LLMEmbeddingService: WithLLMProfile {
    @Deprecated(message = "In favor of embed with list")
    public suspend fun embed(text: String, parameters: Attributes = Attributes.empty): DoubleTextEmbedding {
        return embedWithMetadata(listOf(text), parameters).embeddings.first()
    }

    @Deprecated(message = "In favor of embedWithMetadata")
    public suspend fun embed(text: List<String>, parameters: Attributes = Attributes.empty): List<DoubleTextEmbedding> {
        return embedWithMetadata(text, parameters).embeddings
    }

    public suspend fun embedWithMetadata(text: List<String>, parameters: Attributes = Attributes.empty): LLMEmbeddingData
}
