package ai.grazie.nlp.tokenizer.retokenizer.pattern

import ai.grazie.nlp.tokenizer.NonDestructiveTokenizer
import ai.grazie.nlp.tokenizer.Tokenizer
import ai.grazie.text.TextRange

/**
 * Retokenizers that keep text matching a pattern (such as a URL or an e-mail address) as one token.
 */
public object PatternRetokenizers {
    private val URL = Regex("""\b(?:https?|ftp)://[^\s"'<>]+[^\s"'<>.,;:!?)\]]""")
    private val EMAIL = Regex("""\b[\w.+-]+@[\w-]+(?:\.[\w-]+)+\b""")

    /** [tokenizer], with URLs and e-mail addresses joined into single tokens. */
    public fun default(tokenizer: NonDestructiveTokenizer): NonDestructiveTokenizer = of(tokenizer, URL, EMAIL)

    /** [tokenizer], with every match of [patterns] joined into a single token. */
    public fun of(tokenizer: NonDestructiveTokenizer, vararg patterns: Regex): NonDestructiveTokenizer = object : NonDestructiveTokenizer {
        override fun tokenize(text: String): List<Tokenizer.Token> {
            // Match ranges are end-exclusive here. A match that overlaps an earlier one is still
            // kept, and the earliest start wins below.
            val matches = patterns.flatMap { p -> p.findAll(text).map { it.range.first until it.range.last + 1 } }
                .sortedBy { it.first }
            val result = mutableListOf<Tokenizer.Token>()
            for (token in tokenizer.tokenize(text)) {
                // Only tokens that start inside a match are replaced; a token that begins before a
                // match and runs into it is kept as is.
                val match = matches.firstOrNull { token.interval.start in it }
                if (match == null) {
                    result.add(token)
                } else if (result.lastOrNull()?.interval?.start != match.first) {
                    val end = match.last + 1
                    result.add(Tokenizer.Token(text.substring(match.first, end), TextRange(match.first, end)))
                }
            }
            return result
        }
    }
}
