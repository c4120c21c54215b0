package ai.grazie.model.llm.embedding

import ai.grazie.emb.DoubleTextEmbedding
import ai.grazie.model.llm.data.stream.LLMStreamUsageData

/** The [embeddings] of the texts of a request, one per text in order, with the token [usage] when reported. */
public data class LLMEmbeddingData(val embeddings: List<DoubleTextEmbedding>, val usage: LLMStreamUsageData? = null)
