package ai.solromex.agents.core.dsl.extension

import ai.solromex.agents.core.dsl.builder.AIAgentNodeDelegate
import ai.solromex.agents.core.dsl.builder.AIAgentSubgraphBuilderBase
import ai.solromex.agents.core.environment.ReceivedToolResult
import ai.solromex.prompt.llm.LLModel
import ai.solromex.prompt.message.Message

/**
 * A node that adds its input as a user message and returns the model's answer.
 */
public fun AIAgentSubgraphBuilderBase<*, *>.nodeLLMRequest(
    name: String? = null,
): AIAgentNodeDelegate<String, Message.Response> = node(name) { message ->
    llm.writeSession {
        // The user message is added before the request. The request then also adds the answer to
        // the prompt.
        updatePrompt { user(message) }
        // Only the first answer message is returned. Any further messages stay in the prompt.
        requestLLM()
    }
}

/**
 * A node that adds tool results to the prompt and returns the model's answer to them.
 */
public fun AIAgentSubgraphBuilderBase<*, *>.nodeLLMSendMultipleToolResults(
    name: String? = null,
): AIAgentNodeDelegate<List<ReceivedToolResult>, List<Message.Response>> = node(name) { results ->
    llm.writeSession {
        updatePrompt {
            // All results go into one tool block, in the order given.
            tool { results.forEach { result(it.toMessage()) } }
        }
        // Returns every message of the answer, because it may hold several tool calls.
        requestLLMMultiple()
    }
}

/**
 * A node that compresses the history by [strategy], asking [retrievalModel] if given, and passes
 * its input on.
 */
public fun <T> AIAgentSubgraphBuilderBase<*, *>.nodeLLMCompressHistory(
    name: String? = null,
    strategy: HistoryCompressionStrategy = HistoryCompressionStrategy.WholeHistory,
    retrievalModel: LLModel? = null,
    preserveMemory: Boolean = true,
): AIAgentNodeDelegate<T, T> = node(name) { input ->
    llm.writeSession {
        // The model is swapped only for the compression call, then set back.
        val initialModel = model
        if (retrievalModel != null) model = retrievalModel
        replaceHistoryWithTLDR(strategy, preserveMemory)
        model = initialModel
    }
    // The input is passed on unchanged, so this node fits between any two nodes of the same type.
    input
}
