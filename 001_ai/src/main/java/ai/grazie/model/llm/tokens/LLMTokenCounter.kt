package ai.grazie.model.llm.tokens

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.chat.v5.LLMChatMessage
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.parameters.LLMConfig
import ai.grazie.model.nlp.encoder.TokenCounter
import ai.grazie.utils.attributes.Attributes

/**
 * Counts the tokens of LLM requests and answers for a model: texts go through [tokenCounter], and each count is
 * then corrected by [adjuster].
 */
abstract class LLMTokenCounter(
    private val tokenCounter: TokenCounter,
    private val adjuster: Adjuster,
) {
    /**
     * Corrects a raw token count, e.g. for a model whose tokenizer is only approximated.
     */
    fun interface Adjuster {
        /**
         * Applied to each text on its own, so for a list the adjusted counts are summed, not the
         * raw total.
         */
        fun adjust(tokens: Int): Int

        companion object {
            /**
             * Returns the count unchanged.
             */
            val none: Adjuster = Adjuster { it }
        }
    }

    /** The tokens of [text]; no text counts as zero. */
    fun count(text: String?): Int = if (text == null) 0 else adjuster.adjust(tokenCounter.count(text))

    /** The tokens of all [texts] together. */
    fun count(texts: List<String>): Int = texts.sumOf { count(it) }

    abstract suspend fun count(message: LLMChatMessage): Int

    /**
     * The overloads take the same parameters either as raw attributes or as a config.
     */
    abstract suspend fun countContextTokens(chat: LLMChat, parameters: Attributes): Int

    abstract suspend fun countContextTokens(chat: LLMChat, parameters: LLMConfig): Int

    abstract suspend fun countGenerationTokens(data: LLMStreamData): Int

    /**
     * Completion parameters may be null here, unlike those for a chat.
     */
    abstract suspend fun countCompletionContextTokens(prefix: String, suffix: String, parameters: Attributes?): Int

    abstract suspend fun countCompletionContextTokens(prefix: String, suffix: String, parameters: LLMConfig?): Int
}
