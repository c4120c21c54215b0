package ai.grazie.nlp.tokenizer

/**
 * A tokenizer that keeps the text as it is: each token is exactly the text in its interval, and the
 * tokens come in text order without overlapping.
 */
interface NonDestructiveTokenizer : Tokenizer
