/*
 * Checks that the standard word tokenizer splits a comment line into words, quotes and a whole
 * URL, and that each token's interval points back into the original text.
 */
package ai.grazie.nlp

import ai.grazie.nlp.tokenizer.word.StandardWordTokenizer
import kotlin.test.Test
import kotlin.test.assertEquals

class WordTokenizerTest {
    @Test
    fun `comment words keep their ranges, quotes split off and URLs stay whole`() {
        val text = "// see \"Bob's\" page https://x.org/a-b, ok"
        val tokens = StandardWordTokenizer.tokenize(text)
        assertEquals(listOf("/", "/", "see", "\"", "Bob's", "\"", "page", "https://x.org/a-b", ",", "ok"), tokens.map { it.token })
        // Each interval's start plus length must cut out exactly the token text.
        tokens.forEach { assertEquals(it.token, text.substring(it.interval.start, it.interval.start + it.interval.length)) }
    }
}
