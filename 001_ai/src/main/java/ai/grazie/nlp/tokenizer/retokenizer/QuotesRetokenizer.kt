package ai.grazie.nlp.tokenizer.retokenizer

import ai.grazie.nlp.tokenizer.Tokenizer

/**
 * Splits quotes that a word tokenizer left on words: a token starting with an opening quote and the
 * first token from there ending with its closing quote lose these quotes to tokens of their own, so
 * `'hello world'` gives `'`, `hello`, `world`, `'`. Apostrophes without a pair (`don't`, `students'`)
 * stay in their words.
 */
class QuotesRetokenizer(tokenizer: Tokenizer) : Retokenizer(tokenizer) {
    override fun retokenize(text: String, tokens: List<Tokenizer.Token>): List<Tokenizer.Token> {
        val splitStart = BooleanArray(tokens.size)
        val splitEnd = BooleanArray(tokens.size)
        var i = 0
        while (i < tokens.size) {
            val close = QUOTES[tokens[i].token.first()]
            // The opening token itself may close the quote when it holds more than the two quotes.
            val j = close?.let {
                (i until tokens.size).firstOrNull { j ->
                    val token = tokens[j].token
                    token.last() == close && (j > i || token.length > 2)
                }
            }
            if (j == null) {
                i++
                continue
            }
            splitStart[i] = tokens[i].token.length > 1
            splitEnd[j] = tokens[j].token.length > 1
            i = j + 1
        }

        return tokens.flatMapIndexed { index, token ->
            var start = token.interval.start
            var end = token.interval.endExclusive
            buildList {
                if (splitStart[index]) add(token(text, start, ++start))
                if (splitEnd[index]) end--
                add(token(text, start, end))
                if (splitEnd[index]) add(token(text, end, end + 1))
            }
        }
    }

    private companion object {
        val QUOTES = mapOf('\'' to '\'', '‘' to '’')
    }
}
