package ai.grazie.code.indexing.model

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * Position of an item within a source file.
 *
 * @property relativePath Relative path of the file.
 * @property startOffset Offset where the item starts within the file.
 * @property endOffset Offset where the item ends within the file.
 *           Invariant: `endOffset >= startOffset`. The `init` block enforces
 *           this; a position built with `endOffset < startOffset` is rejected
 *           at construction time.
 */
@Serializable
@SafeJsExport
data class SourcePosition private constructor(
    val relativePath: String,
    val startOffset: UInt,
    val endOffset: UInt,
) {
    /**
     * Offsets are unsigned, so only the ordering needs checking; equal offsets, as in forFile,
     * pass.
     */
    init {
        require(endOffset >= startOffset) {
            "endOffset ($endOffset) must be >= startOffset ($startOffset)"
        }
    }

    /**
     * Prints as path:start:end, for example "a/B.kt:10:42"; forFile positions print as "path:0:0".
     */
    override fun toString(): String = "$relativePath:$startOffset:$endOffset"

    /**
     * With the constructor private, forFile is the only way shown to build a position, so every
     * instance here has both offsets zero.
     */
    companion object {
        /**
         * Creates a position for a whole file. All offsets are zero — the position
         * still records *which file*, just not *where in that file*.
         */
        fun forFile(relativePath: String): SourcePosition =
            SourcePosition(relativePath, startOffset = 0u, endOffset = 0u)
    }
}
