package ai.grazie.code.features.common.cli.completion.splitting

import java.util.TreeMap

/**
 * '\r' counts too, so the advance functions skip "\r\n" as two breaks.
 */
private fun Char.isLineBreak() = this == '\n' || this == '\r'

/**
 * For each line with some non-blank text: the offset of its first non-blank character mapped to
 * the end (exclusive) of its last one. Blank lines have no entry.
 */
fun buildLineBounds(text: CharSequence): TreeMap<Int, Int> {
    val bounds = TreeMap<Int, Int>()
    var lineStart = 0
    // <= makes the loop also scan the text after the last '\n'. After that line lineStart exceeds
    // the length and the loop ends.
    while (lineStart <= text.length) {
        // Only '\n' ends a line; a '\r' before it is whitespace and gets trimmed.
        val lineEnd = text.indexOf('\n', lineStart).let { if (it < 0) text.length else it }
        val first = (lineStart until lineEnd).firstOrNull { !text[it].isWhitespace() }
        if (first != null) {
            // Example: "  ab \n" maps 2 to 4, the offset just after 'b'.
            bounds[first] = (lineEnd - 1 downTo first).first { !text[it].isWhitespace() } + 1
        }
        lineStart = lineEnd + 1
    }
    return bounds
}

/**
 * Whether [offset] lies strictly between the first and the last non-blank characters of its line,
 * by [bounds] from [buildLineBounds].
 */
fun isInsideLine(offset: Int, bounds: TreeMap<Int, Int>): Boolean {
    // An offset on a blank line or in trailing blanks finds the previous line's entry and then
    // fails the end check.
    val (start, end) = bounds.floorEntry(offset) ?: return false
    // The test is strict on both sides. For "  ab", with bounds 2→4, only offset 3 is inside.
    return start < offset && offset < end
}

@JvmName("isInsideLineOf")
fun Int.isInsideLine(bounds: TreeMap<Int, Int>): Boolean = isInsideLine(this, bounds)

/**
 * Whether no line break stands between [offset1] and [offset2].
 */
fun onTheSameLine(offset1: Int, offset2: Int, text: CharSequence): Boolean {
    // Offsets are clamped to the text, so out-of-range ones act as its start or end.
    val from = minOf(offset1, offset2).coerceIn(0, text.length)
    val to = maxOf(offset1, offset2).coerceIn(0, text.length)
    // Only '\n' counts here; a lone '\r' does not split lines.
    return (from until to).none { text[it] == '\n' }
}

@JvmName("onTheSameLineOf")
fun Int.onTheSameLine(other: Int, text: CharSequence): Boolean = onTheSameLine(this, other, text)

/**
 * The offset after the line breaks that start at [offset] when [fastForwardNewlines], else [offset].
 */
fun advanceThroughLineBreaksIfEnabled(offset: Int, text: CharSequence, fastForwardNewlines: Boolean): Int {
    if (!fastForwardNewlines) return offset
    var p = offset
    // Skips any mix of '\r' and '\n'. Example: "\r\n\r\nx" from 0 gives 4.
    while (p < text.length && text[p].isLineBreak()) p++
    return p
}

@JvmName("advanceThroughLineBreaksIfEnabledOf")
fun Int.advanceThroughLineBreaksIfEnabled(text: CharSequence, fastForwardNewlines: Boolean): Int =
    advanceThroughLineBreaksIfEnabled(this, text, fastForwardNewlines)

/**
 * The offset before the line breaks that end at [offset].
 */
fun advanceBackThroughLineBreaks(offset: Int, text: CharSequence): Int {
    // Clamped first. Example: "ab\r\n" from 4 gives 2.
    var p = offset.coerceAtMost(text.length)
    while (p > 0 && text[p - 1].isLineBreak()) p--
    return p
}

@JvmName("advanceBackThroughLineBreaksOf")
fun Int.advanceBackThroughLineBreaks(text: CharSequence): Int = advanceBackThroughLineBreaks(this, text)

/** The first line of the text [cut] takes out, without surrounding blanks. */
private fun firstLine(text: CharSequence, cut: CutPoint): String {
    // A '\n' past the cut's end is ignored, and the line then stops at endExclusive.
    val end = text.indexOf('\n', cut.start).let { if (it < 0 || it > cut.endExclusive) cut.endExclusive else it }
    return text.substring(cut.start, end.coerceAtLeast(cut.start)).trim()
}

/**
 * Whether the first line the cut takes out is a single character, like a lone brace.
 */
fun onlyOneSymbolInTheFirstLine(text: CharSequence, cut: CutPoint): Boolean = firstLine(text, cut).length == 1

/**
 * Whether the first line the cut takes out has text but no letter or digit, like "});".
 */
fun onlyNonAlphanumericSymbolsInTheFirstLine(text: CharSequence, cut: CutPoint): Boolean =
    firstLine(text, cut).let { it.isNotEmpty() && it.none(Char::isLetterOrDigit) }

/** [list]'s only element, or a random one of it; null when it is empty. */
internal fun <T> singleOrRandom(list: List<T>, random: kotlin.random.Random): T? = list.singleOrRandom(random)
