/*
 * Resolves paths to documents (null when none is found), reads their text and slices it by
 * line-and-column ranges, while Edit separately writes text, optionally into a range.
 */
package ai.grazie.code.files.model

import kotlin.comparisons.compareValuesBy
import kotlinx.serialization.Serializable

interface DocumentProvider<in Path, Document> {

    suspend fun document(path: Path): Document?

    suspend fun text(document: Document): CharSequence

    /**
     * Loads the full text, converts both range ends to offsets with toOffset, then slices from
     * start to the exclusive end.
     */
    suspend fun textFragment(document: Document, range: DocumentRange): String {
        val text = text(document)
        val start = range.start.toOffset(text)
        val end = range.end.toOffset(text)
        return text.subSequence(start, end).toString()
    }

    interface Edit<Path, Document> {

        suspend fun setText(document: Document, text: String, range: DocumentRange? = null)
    }

    /**
     * [start] - inclusive, [end] - exclusive
     */
    @Serializable
    data class DocumentRange(val start: Position, val end: Position) {
        val lines: Int = end.line - start.line + 1
        val isMultiline: Boolean = lines > 1

        fun substring(text: CharSequence): String = text.subSequence(start.toOffset(text), end.toOffset(text)).toString()
    }

    @Serializable
    data class Position(val line: Int, val column: Int) : Comparable<Position> {
        /**
         * Orders by line first and uses column only on ties, so (2,9) sorts before (3,0).
         */
        override fun compareTo(other: Position): Int = compareValuesBy(this, other, Position::line, Position::column)
    }
}
