package ai.grazie.code.features.common.cli.completion.splitting

import java.util.TreeMap

private fun Char.isLineBreak() = this == '\n' || this == '\r'

/** Moves back over the line breaks right before this offset: the end of the previous line's text. */
fun Int.advanceBackThroughLineBreaks(text: String): Int {
    var i = this
    while (i > 0 && text[i - 1].isLineBreak()) i--
    return i
}

/** Moves over the line breaks at this offset, to the start of the next non-empty line, when [enabled]. */
fun Int.advanceThroughLineBreaksIfEnabled(text: String, enabled: Boolean): Int {
    if (!enabled) return this
    var i = this
    while (i < text.length && text[i].isLineBreak()) i++
    return i
}

/** True when no line break stands between the two offsets. */
fun onTheSameLine(offset1: Int, offset2: Int, text: String): Boolean =
    (minOf(offset1, offset2) until maxOf(offset1, offset2)).none { text[it].isLineBreak() }

/** The lines of [text]: each line start mapped to the end of its text, line break excluded. */
fun buildLineBounds(text: String): TreeMap<Int, Int> {
    val bounds = TreeMap<Int, Int>()
    var start = 0
    while (start <= text.length) {
        var end = start
        while (end < text.length && !text[end].isLineBreak()) end++
        bounds[start] = end
        if (end == text.length) break
        start = if (text[end] == '\r' && text.getOrNull(end + 1) == '\n') end + 2 else end + 1
    }
    return bounds
}

/** True when this offset has text of its line both before and after it. */
fun Int.isInsideLine(bounds: TreeMap<Int, Int>): Boolean {
    val line = bounds.floorEntry(this) ?: return false
    return line.key < this && this < line.value
}

private fun firstLineOfMiddle(text: String, cut: CutPoint): String {
    val middle = text.substring(cut.start, cut.endExclusive)
    return middle.lineSequence().firstOrNull { it.isNotBlank() }.orEmpty().trim()
}

/** True when the first non-blank line of the cut's middle is a single character. */
fun onlyOneSymbolInTheFirstLine(text: String, cut: CutPoint): Boolean = firstLineOfMiddle(text, cut).length == 1

/** True when the first non-blank line of the cut's middle has no letter or digit. */
fun onlyNonAlphanumericSymbolsInTheFirstLine(text: String, cut: CutPoint): Boolean =
    firstLineOfMiddle(text, cut).none { it.isLetterOrDigit() }
