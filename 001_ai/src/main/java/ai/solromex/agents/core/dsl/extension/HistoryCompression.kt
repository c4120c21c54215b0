package ai.solromex.agents.core.dsl.extension

import ai.solromex.agents.core.agent.session.AIAgentLLMWriteSession
import ai.solromex.prompt.message.Message

/**
 * How the history of a conversation is made shorter.
 */
public abstract class HistoryCompressionStrategy {
    /** Replaces the history in [session]; [preserveMemory] keeps the system messages and the task. */
    public abstract suspend fun compress(session: AIAgentLLMWriteSession, preserveMemory: Boolean)

    /**
     * Has the model sum up the whole conversation and keeps only that summary.
     */
    public object WholeHistory : HistoryCompressionStrategy() {
        override suspend fun compress(session: AIAgentLLMWriteSession, preserveMemory: Boolean) {
            // Read before the TL;DR instruction is added, so neither that instruction nor its
            // answer can be among the kept messages.
            val history = session.prompt.messages
            session.updatePrompt {
                // Sent as a user message together with an empty tool list, so the model can only
                // answer in text.
                user(
                    "Summarize the conversation so far as a short TL;DR: the task, what was done and found, " +
                        "and what is left to do. Do not call tools."
                )
            }
            // If the answer has several messages, their contents are joined with newlines.
            val summary = session.request(emptyList()).joinToString("\n") { it.content }
            val kept = if (preserveMemory) {
                // Keeps every system message in order plus the first user message. If there is no
                // user message, only system messages remain.
                history.filterIsInstance<Message.System>() + listOfNotNull(history.firstOrNull { it is Message.User })
            } else {
                emptyList()
            }
            // The whole history, including the instruction, is replaced by the kept messages plus
            // one assistant summary. Prompt id and params are kept.
            session.prompt = session.prompt.copy(messages = kept + Message.Assistant(summary))
        }
    }
}

/**
 * Replaces the history of the conversation with a summary made by [strategy].
 */
public suspend fun AIAgentLLMWriteSession.replaceHistoryWithTLDR(
    strategy: HistoryCompressionStrategy = HistoryCompressionStrategy.WholeHistory,
    preserveMemory: Boolean = true,
) {
    strategy.compress(this, preserveMemory)
}
