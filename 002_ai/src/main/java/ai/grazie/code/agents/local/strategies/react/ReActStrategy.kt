/*
 * Adds a ReAct-style agent graph to a caller's subgraph builder. A prefill subgraph may seed the
 * prompt. A default subgraph then loops between asking the LLM and running the tool calls it asks
 * for, until one assistant answer reaches the finish node. Config decides the shape: prefill
 * changes where the user input is written and lets tool results already in the prompt stand in for
 * running the tool, while history adds a compression branch after each tool run. Every node reads
 * and rewrites the same LLM session prompt, so node order decides what each one sees.
 */
package ai.grazie.code.agents.local.strategies.react

import ai.solromex.agents.core.dsl.builder.AIAgentSubgraphBuilderBase
import ai.solromex.agents.core.dsl.builder.forwardTo
import ai.solromex.agents.core.dsl.extension.HistoryCompressionStrategy
import ai.solromex.agents.core.dsl.extension.nodeLLMCompressHistory
import ai.solromex.agents.core.dsl.extension.nodeLLMSendMultipleToolResults
import ai.solromex.agents.core.dsl.extension.onAssistantMessage
import ai.solromex.agents.core.dsl.extension.onMultipleToolCalls
import ai.solromex.agents.core.environment.AIAgentEnvironment
import ai.solromex.agents.core.environment.ReceivedToolResult
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.message.Message

@Suppress("UNCHECKED_CAST")
public object ReActStrategy {
    /**
     * With both parts left null, the graph has no prefill node and no compression branch.
     */
    public data class Config(
        public val history: History? = null,
        public val prefill: Prefill? = null
    ) {
        /**
         * isTooBig is checked against the current prompt after each tool run; true sends the
         * results through compression before they go to the LLM.
         */
        public data class History(
            public val strategy: HistoryCompressionStrategy,
            public val isTooBig: (Prompt) -> Boolean
        )

        /**
         * Both hooks return messages that are appended to the end of the prompt; the defaults
         * append nothing.
         */
        public data class Prefill(
            public val onStart: suspend (environment: AIAgentEnvironment, prompt: Prompt, input: String) ->  List<Message> = { _, _, _ -> emptyList() },
            public val onToolCall: suspend (environment: AIAgentEnvironment, prompt: Prompt, tool: Message.Tool.Call, toolResult: ReceivedToolResult?) ->  List<Message> = { _, _, _, _ -> emptyList() }
        )
    }

    /**
     * The given builder is changed in place and also returned, so the caller may use either.
     */
    public fun create(
        config: Config = Config(),
        builder: AIAgentSubgraphBuilderBase<String, String>
    ): AIAgentSubgraphBuilderBase<String, String> = builder.apply {
        // Without prefill, this subgraph just passes the input from its start to its finish
        // unchanged.
        val prefill by subgraph<String, String> {
            if (config.prefill != null) {
                val nodeStartPrefill by node<String, String> { input ->
                    llm.writeSession {
                        // The input goes in first as the user message; whatever onStart returns
                        // is appended after it. The empty string then travels on as this
                        // subgraph's output.
                        updatePrompt { user(input) }
                        this.prompt = this.prompt.copy(messages = this.prompt.messages + config.prefill.onStart(environment, prompt, input))
                        "" // The input has already been handed to onStart
                    }
                }

                edge(nodeStart forwardTo nodeStartPrefill)
                edge(nodeStartPrefill forwardTo nodeFinish)
            } else {
                edge(nodeStart forwardTo nodeFinish)
            }
        }

        val default by subgraph<String, String> {
            // The output is either the raw response list, tool calls included, or a list holding
            // one merged assistant message.
            val nodeSendInput by node<String, List<Message.Response>> {
                llm.writeSession {
                    updatePrompt {
                        // With prefill, the input was already passed to onStart
                        if (config.prefill == null) user(it)
                    }

                    val potentialToolCalls = requestLLMMultiple()

                    // For example, assistant replies "A" and "B" become one message with content
                    // "A\nB"; every other field comes from the first reply.
                    if (potentialToolCalls.none { it is Message.Tool.Call }) {
                        val assistantMessages = potentialToolCalls.filterIsInstance<Message.Assistant>()
                        listOf(assistantMessages.first().copy(content = assistantMessages.joinToString("\n") { it.content }))
                    } else {
                        potentialToolCalls
                    }
                }
            }

            val nodeSendToolResult by nodeLLMSendMultipleToolResults()

            val nodeExecuteToolMultiple by node<List<Message.Tool.Call>, List<ReceivedToolResult>> { toolCalls ->
                // Calls whose result is already present in the prompt are not executed again
                val (actualToolCalls, imitatedToolCalls) = toolCalls.partition { toolCall ->
                    config.prefill == null || llm.readSession {
                        prompt.messages.none { message ->
                            message is Message.Tool.Result && message.id == toolCall.id
                        }
                    }
                }

                val actualToolResults = environment.executeTools(actualToolCalls)
                val prepareToolResults =
                    imitatedToolCalls.map { toolCall ->
                        val toolResult = llm.readSession {
                            prompt.messages.filterIsInstance<Message.Tool.Result>().singleOrNull { message ->
                                message.id == toolCall.id
                            }?.let { toolResultMessage ->
                                ReceivedToolResult(
                                    id = toolResultMessage.id,
                                    tool = toolResultMessage.tool,
                                    content = toolResultMessage.content,
                                    result = null
                                )
                            }
                        }

                        // onToolCall may get a null toolResult. Its messages are appended before
                        // the next imitated call is looked up, so later lookups see them.
                        config.prefill?.let { prefill ->
                            llm.writeSession {
                                prompt = prompt.copy(messages = prompt.messages + prefill.onToolCall(environment, prompt, toolCall, toolResult))
                            }
                        }

                        toolCall to toolResult
                    }

                // Results come back in three groups: freshly executed calls, then imitated calls
                // that still had to run, then reused results. For example, c1 with no recorded
                // result and c2 with one gives [result of c1, reused c2].
                actualToolResults + environment.executeTools(prepareToolResults.filter { it.second == null }.map { it.first }) + prepareToolResults.mapNotNull { it.second }
            }

            edge(nodeStart forwardTo nodeSendInput)
            // Only a single-message answer reaches onAssistantMessage, which takes it if it is the
            // merged assistant message from nodeSendInput.
            edge((nodeSendInput forwardTo nodeFinish) transformed { it.singleOrNull() } onAssistantMessage { true })
            // Any response holding tool calls loops back to execution.
            edge(nodeSendInput forwardTo nodeExecuteToolMultiple onMultipleToolCalls { true })

            if (config.history != null) {
                val nodeCompressHistory by nodeLLMCompressHistory<List<ReceivedToolResult>>(strategy = config.history.strategy)
                // The compressed prompt gets the tool results as tool messages before the LLM is
                // asked again; its replies are merged the same way as in nodeSendInput.
                val nodeSendCompressedHistory by node<List<ReceivedToolResult>, List<Message.Response>> { results ->
                    llm.writeSession {
                        updatePrompt {
                            tool {
                                results.forEach { result(it.toMessage()) }
                            }
                        }

                        requestLLMMultiple().mergeAssistantReplies()
                    }
                }

                // Both edges evaluate isTooBig on the same prompt with opposite conditions, so the
                // choice depends only on that predicate.
                edge(nodeExecuteToolMultiple forwardTo nodeCompressHistory onCondition { config.history.isTooBig(llm.readSession { prompt }) })
                edge(nodeExecuteToolMultiple forwardTo nodeSendToolResult onCondition { !config.history.isTooBig(llm.readSession { prompt }) })

                edge(nodeCompressHistory forwardTo nodeSendCompressedHistory)

                edge((nodeSendCompressedHistory forwardTo nodeFinish) transformed { it.singleOrNull() } onAssistantMessage { true })
                // Tool calls made after compression go back to execution, so compression can run
                // again on a later round.
                edge(nodeSendCompressedHistory forwardTo nodeExecuteToolMultiple onMultipleToolCalls { true })
            } else {
                edge(nodeExecuteToolMultiple forwardTo nodeSendToolResult)
            }

            edge(nodeSendToolResult forwardTo nodeExecuteToolMultiple onMultipleToolCalls { true })
            // Replies to tool results are merged first, so several assistant messages can still
            // end the loop as one answer.
            edge((nodeSendToolResult forwardTo nodeFinish) transformed { it.mergeAssistantReplies().singleOrNull() } onAssistantMessage { true })
        }

        // Prefill must run before default, because nodeSendInput skips adding the user message
        // whenever prefill is configured.
        nodeStart then prefill then default then nodeFinish
    }
}

/** Several assistant messages without a tool call are merged into one, so a single answer reaches nodeFinish. */
private fun List<Message.Response>.mergeAssistantReplies(): List<Message.Response> =
    if (none { it is Message.Tool.Call } && any { it is Message.Assistant }) {
        // Only content is joined; every other field of the result comes from the first assistant
        // message.
        val assistantMessages = filterIsInstance<Message.Assistant>()
        listOf(assistantMessages.first().copy(content = assistantMessages.joinToString("\n") { it.content }))
    } else {
        this
    }
