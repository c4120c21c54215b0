package ai.grazie.code.files.model

/**
 * Text helpers on documents: reading a document by path, line ranges and line/column positions.
 */
object Documents {
    suspend fun <Path> charsByPath(documentProvider: DocumentProvider<Path, *>, path: Path): CharSequence? =
        documentProvider.charsByPath(path)

    suspend fun <Path> textByPath(documentProvider: DocumentProvider<Path, *>, path: Path): String? =
        documentProvider.textByPath(path)

    fun lineRanges(text: CharSequence, includeTrailingNewlines: Boolean = false, from: Int = 0): Sequence<TextRange> =
        text.lineRanges(includeTrailingNewlines, from)

    fun getCurrentLineBeginning(text: CharSequence, offset: Int): Int = text.getCurrentLineBeginning(offset)

    fun getCurrentLineEndExclusive(text: CharSequence, offset: Int, includeLineBreak: Boolean): Int =
        text.getCurrentLineEndExclusive(offset, includeLineBreak)

    fun isNotBlank(range: TextRange, text: CharSequence): Boolean = range.isNotBlank(text)

    /**
     * The zero-based line and column of [offset].
     */
    fun toPosition(offset: Int, text: CharSequence): DocumentProvider.Position {
        val lineBeginning = text.getCurrentLineBeginning(offset)
        val line = (0 until lineBeginning).count { text[it] == '\n' }
        return DocumentProvider.Position(line, offset - lineBeginning)
    }

    fun toOffset(position: DocumentProvider.Position, text: CharSequence): Int = position.toOffset(text)
}

/**
 * The text of the document at [path], or null when the provider has no document there.
 */
suspend fun <Path> DocumentProvider<Path, *>.charsByPath(path: Path): CharSequence? = chars(this, path)

private suspend fun <Path, Document> chars(documentProvider: DocumentProvider<Path, Document>, path: Path): CharSequence? =
    documentProvider.document(path)?.let { documentProvider.text(it) }

suspend fun <Path> DocumentProvider<Path, *>.textByPath(path: Path): String? = charsByPath(path)?.toString()

/**
 * The ranges of the lines of the text, beginning at [startFrom] (which may be inside a line); with
 * [includeLineBreaks] each range also covers the '\n' that ends its line.
 */
fun CharSequence.lineRanges(includeLineBreaks: Boolean = false, startFrom: Int = 0): Sequence<TextRange> = sequence {
    var start = startFrom
    while (start < length) {
        // With no further '\n' the last line runs to the end of the text.
        val lineEnd = indexOf('\n', start).let { if (it < 0) length else it }
        // The last line has no '\n' after it, so it gets no extra character even when line breaks
        // are included.
        val end = if (includeLineBreaks && lineEnd < length) lineEnd + 1 else lineEnd
        yield(TextRange(start, end))
        // Steps past the '\n'. A text ending in '\n' yields no empty range after it: "a\nb\n"
        // gives (0,1) and (2,3).
        start = lineEnd + 1
    }
}

/**
 * The offset where the line holding [offset] begins.
 */
fun CharSequence.getCurrentLineBeginning(offset: Int): Int = lastIndexOf('\n', offset - 1) + 1

/**
 * The offset just after the last character of the line holding [offset]; with [includeLineBreak]
 * just after its '\n'.
 */
fun CharSequence.getCurrentLineEndExclusive(offset: Int, includeLineBreak: Boolean): Int {
    // The search starts at the offset itself, so an offset on a '\n' ends its line there.
    val lineEnd = indexOf('\n', offset)
    return when {
        // On the last line without a newline, both variants end at the text length.
        lineEnd < 0 -> length
        includeLineBreak -> lineEnd + 1
        else -> lineEnd
    }
}

/**
 * Whether the range holds a character other than whitespace.
 */
fun TextRange.isNotBlank(text: CharSequence): Boolean = (start until endExclusive).any { !text[it].isWhitespace() }
