package ai.grazie.nlp.utils

/** Whether this range lies wholly within [other]. */
public fun IntRange.inside(other: IntRange): Boolean = first >= other.first && last <= other.last

/** The runs of non-whitespace characters of [text], in order. */
public fun tokenizeByWhitespace(text: String): Sequence<String> = Regex("\\S+").findAll(text).map { it.value }
