package ai.grazie.nlp.tokenizer.word

import ai.grazie.nlp.tokenizer.NonDestructiveTokenizer
import ai.grazie.nlp.tokenizer.Tokenizer
import ai.grazie.text.TextRange

/**
 * Splits a text into words and single punctuation marks. A word is a run of letters, digits and
 * underscores; an apostrophe next to a letter or digit stays in the word (`don't`, `'90s`), and so
 * does a hyphen between two of them (`well-known`) unless [splitHyphens] is set. Whitespace runs
 * are tokens only when [withWhitespaces] is set.
 */
class HeuristicWordTokenizer(
    private val withWhitespaces: Boolean,
    private val splitHyphens: Boolean,
) : NonDestructiveTokenizer {
    override fun tokenize(text: String): List<Tokenizer.Token> {
        val tokens = ArrayList<Tokenizer.Token>()
        var start = 0
        while (start < text.length) {
            var end = start + 1
            if (text[start].isWhitespace()) {
                while (end < text.length && text[end].isWhitespace()) end++
                if (!withWhitespaces) {
                    start = end
                    continue
                }
            } else if (isWordChar(text, start)) {
                while (end < text.length && isWordChar(text, end)) end++
            }
            tokens += Tokenizer.Token(text.substring(start, end), TextRange(start, end))
            start = end
        }
        return tokens
    }

    private fun isWordChar(text: String, index: Int): Boolean {
        val char = text[index]
        if (char.isLetterOrDigit() || char == '_') return true
        val before = text.getOrNull(index - 1)?.isLetterOrDigit() == true
        val after = text.getOrNull(index + 1)?.isLetterOrDigit() == true
        return when (char) {
            in APOSTROPHES -> before || after
            '-' -> !splitHyphens && before && after
            else -> false
        }
    }

    private companion object {
        val APOSTROPHES = setOf('\'', '’')
    }
}
