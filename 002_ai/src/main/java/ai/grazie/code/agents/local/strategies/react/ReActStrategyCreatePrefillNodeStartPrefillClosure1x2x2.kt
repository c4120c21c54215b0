package ai.grazie.code.agents.local.strategies.react

import ai.solromex.agents.core.agent.context.AIAgentContextBase

/**
 * Prefill the prompt with prelude messages.
 *
 * State change: appends [stageInput] to the LLM prompt, asks the prefill's start hook
 * for prelude messages, then writes those messages into the prompt.
 */
internal class ReActStrategyCreatePrefillNodeStartPrefillClosure1x2x2(
    private val config: ReActStrategy.Config,
) : suspend (AIAgentContextBase, String) -> String {
    override suspend fun invoke(
        context: AIAgentContextBase,
        stageInput: String,
    ): String {
        // The user message is written first so the start hook sees it in the prompt it reads.
        context.llm.writeSession {
            updatePrompt { user(stageInput) }
        }

        // Reading only; the prompt is not modified here.
        val tools = context.llm.readSession {
            // The non-null assertion relies on this node only being used when a prefill is
            // configured; otherwise it throws.
            config.prefill!!.onStart(context.environment, prompt, stageInput)
        }
        context.llm.writeSession {
            updatePrompt {
                tools.forEach { tool -> this@updatePrompt.message(tool) }
            }
        }

        // Passing the input through unchanged lets the next node decide whether to append it
        // again.
        return stageInput
    }
}
