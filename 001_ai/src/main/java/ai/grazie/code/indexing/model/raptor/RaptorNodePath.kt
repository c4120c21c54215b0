/*
 * Identifies a serializable node by path, as a directory, a whole file, or a file chunk bounded by
 * start and end offsets.
 */
package ai.grazie.code.indexing.model.raptor

import kotlinx.serialization.Serializable

@Serializable
data class RaptorNodePath private constructor(
    val path: String,
    val isDirectory: Boolean,
    val startOffset: UInt? = null,
    val endOffset: UInt? = null
) {
    /**
     * With the constructor private, these factories create instances; directory and file leave
     * both offsets null.
     */
    companion object {
        fun directory(path: String) = RaptorNodePath(path, isDirectory = true)
        fun file(path: String) = RaptorNodePath(path, isDirectory = false)
        fun chunk(path: String, startOffset: UInt, endOffset: UInt) = RaptorNodePath(path, isDirectory = false, startOffset, endOffset)
    }
}
