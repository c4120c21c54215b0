package ai.grazie.nlp.utils

/**
 * The words of [text]: its runs of non-whitespace characters, in order.
 */
fun tokenizeByWhitespace(text: String): List<String> = text.split(WHITESPACE).filter { it.isNotEmpty() }

private val WHITESPACE = Regex("\\s+")
