package ai.grazie.nlp.utils

/** Matches one whitespace character. */
internal val WHITESPACE = arrayOf(Regex("\\s"))

/**
 * The runs of non-whitespace characters of [text], in order.
 */
fun tokenizeByWhitespace(text: String): List<String> = text.splitWithRanges(WHITESPACE).map { it.second }

/**
 * Says whether this range lies wholly inside [other].
 */
fun IntRange.inside(other: IntRange): Boolean = first >= other.first && last <= other.last
