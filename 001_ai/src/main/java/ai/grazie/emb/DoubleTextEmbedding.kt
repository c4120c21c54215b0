package ai.grazie.emb

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * The embedding vector of a text, written as a plain JSON array of numbers.
 */
@SafeJsExport
@Serializable
@JvmInline
public value class DoubleTextEmbedding(public val values: DoubleArray)

/** Embeds texts with the given [model] (the service's default when null), one vector per text in order. */
public interface SuspendableTextEmbeddingsService {
    /**
     * Results line up with [texts] by index, so an empty input list gives an empty output list.
     */
    public suspend fun embed(texts: List<String>, model: String? = null): List<DoubleTextEmbedding>
}
