/*
 * Estimates token counts by dividing a text's character length by a fixed ratio and rounding the
 * result. Chat context totals the text of every message, then adds the name, description and
 * stringified parameters of each function and tool. Those functions and tools are read from either
 * attribute-style or config-style parameters, so both overloads give the same estimate.
 */
package ai.grazie.llm.utils

import ai.grazie.model.llm.chat.function.LLMFunction
import ai.grazie.model.llm.chat.tool.LLMTool
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.chat.v5.LLMChatMediaMessage
import ai.grazie.model.llm.chat.v5.LLMChatMessage
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.parameters.LLMConfig
import ai.grazie.model.llm.tokens.LLMTokenCounter
import ai.grazie.model.llm.utils.functions
import ai.grazie.model.llm.utils.tools
import ai.grazie.model.nlp.encoder.TokenCounter
import ai.grazie.utils.attributes.Attributes
import kotlin.math.roundToInt

/**
 * An approximation implementation of [LLMTokenCounter] based on a fixed number of characters per token.
 * Ignores images/audios/etc.
 *
 * @param charToToken The number of characters per token.
 */
public open class ApproximationTokenCounter(charToToken: Int) : LLMTokenCounter(
    tokenCounter = CharactersCounter(charToToken),
    adjuster = Adjuster.none
) {
    private class CharactersCounter(val charToToken: Int): TokenCounter {
        override fun count(text: String): Int {
            // Rounds to the nearest whole token: with charToToken 4, a 10-character text gives
            // 2.5, which becomes 3.
            return (text.length.toDouble() / charToToken).roundToInt()
        }
    }

    override suspend fun countContextTokens(chat: LLMChat, parameters: Attributes): Int {
        val messages = this.countMessages(chat.messages)
        // An absent function or tool list counts as zero instead of failing.
        val functionsCount = countFunctions(parameters.functions ?: emptyList())
        val toolsCount = countTools(parameters.tools ?: emptyList())

        return messages + functionsCount + toolsCount
    }

    override suspend fun countContextTokens(chat: LLMChat, parameters: LLMConfig): Int {
        val messages = this.countMessages(chat.messages)

        // Config entries are converted to LLMFunction and LLMTool so they go through the same
        // counting as the Attributes overload.
        val functionsCount = countFunctions(
            parameters.functionConfig?.functions?.map { it.toLLMFunction() } ?: emptyList()
        )
        val toolsCount = countTools(
            parameters.toolConfig?.tools?.map { it.toLLMTool() } ?: emptyList()
        )

        return messages + functionsCount + toolsCount
    }

    override suspend fun countGenerationTokens(data: LLMStreamData): Int {
        return count(data.content)
    }

    override suspend fun countCompletionContextTokens(
        prefix: String,
        suffix: String,
        parameters: Attributes?
    ): Int {
        // Parameters play no part; only the prefix and suffix text are counted.
        return count(prefix) + count(suffix)
    }

    override suspend fun countCompletionContextTokens(
        prefix: String,
        suffix: String,
        parameters: LLMConfig?
    ): Int {
        return count(prefix) + count(suffix)
    }

    override suspend fun count(message: LLMChatMessage): Int {
        // Media messages count as zero, so images or audio never add to a context estimate.
        return when(message) {
            is LLMChatMediaMessage -> 0
            else -> count(message.content)
        }
    }

    private suspend fun countMessages(messages: Array<LLMChatMessage>) : Int {
        var messagesSum = 0;
        for (message in messages) {
            messagesSum += count(message)
        }
        return messagesSum
    }

    /**
     * Parameters are counted through their toString text, so the estimate follows that rendering;
     * subclasses can override this weighting.
     */
    protected open fun countFunctions(functions: List<LLMFunction>): Int {
        return functions.sumOf {
            count(it.name) +
            count(it.description) +
            count(it.parameters.toString())
        }
    }

    protected open fun countTools(tools: List<LLMTool>): Int {
        return tools.sumOf {
            count(it.name) +
            count(it.description) +
            count(it.parameters.toString())
        }
    }
}
