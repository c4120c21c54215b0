/*
 * Defines a generic, deprecated interface that loads documents by path and reads their text, along
 * with serializable Position and DocumentRange types. Ranges become substrings by turning both
 * endpoints into offsets with toOffset, so the end is exclusive and must not come before the
 * start.
 */
package ai.grazie.code.files.model

import kotlinx.serialization.Serializable

@Deprecated(
    "Use DocumentProvider from koog instead",
    ReplaceWith("DocumentProvider", "ai.solromex.rag.base.files"),
)
interface DocumentProvider<Path, Document> {
    suspend fun document(path: Path): Document

    suspend fun text(document: Document): CharSequence

    /**
     * Fetches the text once and resolves both endpoints against it. For example, start (0,2) and
     * end (1,1), with a first line range of length 5, give offsets 2 until 6.
     */
    suspend fun textFragment(document: Document, range: DocumentRange): String =
        text(document).let {
            it.subSequence(range.start.toOffset(it), range.end.toOffset(it)).toString()
        }

    @Deprecated(
        "Use Edit from koog instead",
        ReplaceWith("Edit", "ai.solromex.rag.base.files.DocumentProvider"),
    )
    interface Edit<Path, Document> {
        suspend fun setText(document: Document, text: String, range: DocumentRange? = null)
    }

    @Deprecated(
        "Use Position from koog instead",
        ReplaceWith("Position", "ai.solromex.rag.base.files.DocumentProvider"),
    )
    @Serializable
    data class Position(val line: Int, val column: Int) : Comparable<Position> {
        /**
         * Orders by line, then by column, so (1,0) sorts after (0,99).
         */
        override fun compareTo(other: Position): Int {
            return compareValuesBy(this, other, Position::line, Position::column)
        }
    }

    @Deprecated(
        "Use DocumentRange from koog instead",
        ReplaceWith("DocumentRange", "ai.solromex.rag.base.files.DocumentProvider"),
    )
    @Serializable
    data class DocumentRange(val start: Position, val end: Position) {
        val lines: Int = end.line - start.line + 1
        val isMultiline: Boolean = lines > 1

        fun substring(text: CharSequence): String = text.subSequence(
            start.toOffset(text),
            end.toOffset(text)
        ).toString()
    }
}
