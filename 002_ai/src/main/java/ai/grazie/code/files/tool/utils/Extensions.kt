package ai.grazie.code.files.tool.utils

import ai.grazie.code.files.model.DocumentProvider
import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry
import ai.solromex.rag.base.files.FileMetadata
import ai.solromex.rag.base.files.FileSystemProvider
import kotlin.math.max
import kotlin.math.min

/**
 * Absolute path of this entry, prefixed with its kind when the metadata is known.
 */
suspend fun <Path> Path.link(fs: FileSystemProvider.ReadOnly<Path>): String? =
    when (fs.metadata(this@link)?.type) {
        // Metadata is null when unavailable; the bare path is returned without a kind prefix.
        null -> fs.toAbsolutePathString(this@link)
        FileMetadata.FileType.File -> "file: ${fs.toAbsolutePathString(this@link)}"
        FileMetadata.FileType.Directory -> "folder: ${fs.toAbsolutePathString(this@link)}"
    }

/**
 * Snippet covering [range] widened to whole lines, plus [linesBefore] and [linesAfter] lines of context.
 */
fun CharSequence.excerpt(
    range: DocumentProvider.DocumentRange,
    linesBefore: Int = 2,
    linesAfter: Int = 2
): FileSystemEntry.File.Content.Excerpt.Snippet {
    // Start snaps to column 0 and end to the end line's length, so partial lines in range are
    // widened to whole lines.
    val extendedRange = DocumentProvider.DocumentRange(
        start = DocumentProvider.Position(max(range.start.line - linesBefore, 0), 0),
        end = let {
            // Clamped to the last line index; lines() of an empty or newline-terminated text still
            // yields one line, so the index stays valid. Example: range ending on line 8 of a
            // 10-line text with linesAfter 2 gives endLine 9, not 10.
            val endLine = min(range.end.line + linesAfter, this.lines().size - 1)
            DocumentProvider.Position(
                endLine,
                this.lines()[endLine].length
            )
        }
    )
    return FileSystemEntry.File.Content.Excerpt.Snippet(
        text = extendedRange.substring(this),
        range = extendedRange
    )
}
