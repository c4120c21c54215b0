/*
 * Serializable span of offsets within a file, named by relative path and printed as
 * path:start:end; the end may never precede the start.
 */
package ai.grazie.code.indexing.model

import ai.grazie.utils.multiplatform.SafeJsExport

import kotlinx.serialization.Serializable

@SafeJsExport
@Serializable
data class SourcePosition private constructor(
    val relativePath: String,
    val startOffset: UInt,
    val endOffset: UInt,
) {
    init {
        require(endOffset >= startOffset) { "endOffset ($endOffset) must be >= startOffset ($startOffset)" }
    }

    override fun toString(): String = "$relativePath:$startOffset:$endOffset"

    companion object {
        /**
         * A zero-length span at offset 0, which passes the init check because 0u >= 0u.
         */
        fun forFile(relativePath: String) = SourcePosition(relativePath, 0u, 0u)
    }
}
