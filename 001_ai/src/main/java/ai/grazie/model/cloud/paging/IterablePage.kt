/*
 * Holds a paging request as an exclusive cursor plus a page size, where start() builds one with a
 * null cursor.
 */
package ai.grazie.model.cloud.paging

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

@SafeJsExport
@Serializable
data class IterablePage<T>(
    val startExclusive: T?,
    val size: Int
) {
    /**
     * Keeps size and converts only the cursor; a null cursor stays null and transform is not
     * called.
     */
    fun <E> map(transform: (T) -> E): IterablePage<E> {
        return IterablePage(startExclusive?.let(transform), size)
    }

    companion object {
        fun <T> start(size: Int): IterablePage<T> = IterablePage(null, size)
    }
}
