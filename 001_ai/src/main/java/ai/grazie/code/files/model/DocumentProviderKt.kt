/*
 * Converts a line/column Position into a character offset by adding the lengths of the preceding
 * line ranges to the column.
 */
@file:JvmName("DocumentProviderKt")

package ai.grazie.code.files.model

// Converts a line/column position into a character offset within the content.
@Suppress("DEPRECATION")
internal fun DocumentProvider.Position.toOffset(content: CharSequence): Int {
    var offset = 0
    // For example, with line ranges of lengths 5 and 3, Position(1, 2) gives 5 + 2 = 7.
    for ((i, range) in Documents.lineRanges(content, true).withIndex()) {
        if (i == line) {
            offset += this.column
            break
        }
        if (i >= line) {
            throw IllegalArgumentException("Invalid position: line ${this.line} exceeds file line count")
        }
        offset += range.length
    }
    return offset
}
