package ai.grazie.nlp.tokenizer.retokenizer.pattern

import ai.grazie.nlp.tokenizer.NonDestructiveTokenizer
import ai.grazie.nlp.tokenizer.Tokenizer
import ai.grazie.nlp.tokenizer.retokenizer.Retokenizer

/**
 * Joins into one token the tokens lying wholly inside a match of [pattern].
 */
class PatternRetokenizer(tokenizer: Tokenizer, private val pattern: Regex) : Retokenizer(tokenizer) {
    override fun retokenize(text: String, tokens: List<Tokenizer.Token>): List<Tokenizer.Token> {
        val matches = pattern.findAll(text).map { it.range }.toList()
        val result = ArrayList<Tokenizer.Token>()
        var i = 0
        while (i < tokens.size) {
            val match = matches.firstOrNull { tokens[i].inside(it) }
            var j = i
            if (match != null) while (j + 1 < tokens.size && tokens[j + 1].inside(match)) j++
            result += if (j > i) token(text, tokens[i].interval.start, tokens[j].interval.endExclusive) else tokens[i]
            i = j + 1
        }
        return result
    }

    private fun Tokenizer.Token.inside(range: IntRange) =
        interval.start >= range.first && interval.endExclusive - 1 <= range.last
}

/**
 * The pattern retokenizers a word tokenizer needs, so that links, e-mail addresses, numbers and
 * abbreviations stay whole.
 */
object PatternRetokenizers {
    private val URL = Regex("""\b(?:https?|ftp)://[^\s<>"']*[^\s<>"'.,;:!?)]""")
    private val EMAIL = Regex("""[\w.+-]+@[\w-]+(?:\.[\w-]+)+""")
    private val NUMBER = Regex("""\d+(?:[.,]\d+)+""")
    private val ABBREVIATION = Regex("""\b(?:\p{L}\.){2,}""")

    /** [tokenizer] with links, e-mail addresses, numbers and abbreviations such as `e.g.` joined. */
    fun default(tokenizer: Tokenizer): NonDestructiveTokenizer =
        PatternRetokenizer(PatternRetokenizer(PatternRetokenizer(PatternRetokenizer(tokenizer, URL), EMAIL), NUMBER), ABBREVIATION)
}
