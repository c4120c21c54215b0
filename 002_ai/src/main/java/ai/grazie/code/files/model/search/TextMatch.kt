package ai.grazie.code.files.model.search

import ai.grazie.code.files.model.DocumentProvider

/**
 * A match found in a file, carrying the path and range of the search hit.
 *
 * @param Path The path type of the file.
 * @param path The path to the file.
 * @param lineNumber The line number of the match.
 * @param start The start column of the text match.
 * @param end The end column of the text match.
 */
public data class TextMatch<Path>(val path: Path, val lineNumber: Int, val start: Int, val end: Int) {
    /**
     * Single-line span: both positions share lineNumber, with start and end taken as columns on
     * that line.
     */
    public val range: DocumentProvider.DocumentRange
        get() = DocumentProvider.DocumentRange(
            DocumentProvider.Position(lineNumber, start), DocumentProvider.Position(lineNumber, end),
        )
}
