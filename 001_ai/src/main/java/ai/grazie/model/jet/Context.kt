package ai.grazie.model.jet

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * Code context sent with a completion request: the [items] in order.
 */
@SafeJsExport
@Serializable
public class Context(public val items: Array<ContextItem>) {
    /**
     * Arrays compare by identity, so equality and hash go by the items' contents instead.
     */
    override fun equals(other: Any?): Boolean = other is Context && items.contentEquals(other.items)

    override fun hashCode(): Int = items.contentHashCode()
}

/**
 * One piece of context: where it comes from ([origin], e.g. a kind of file), its [path] and its [content].
 */
@SafeJsExport
@Serializable
public data class ContextItem(public val origin: String, public val path: String, public val content: String)
