package ai.solromex.prompt.executor.model

import ai.solromex.agents.core.tools.ToolDescriptor
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.llm.LLModel
import ai.solromex.prompt.message.Message

/**
 * Sends prompts to models.
 */
public interface PromptExecutor {
    /**
     * Sends [prompt] to [model], offering it [tools], and returns the model's answer: assistant
     * messages and tool calls.
     */
    public suspend fun execute(prompt: Prompt, model: LLModel, tools: List<ToolDescriptor>): List<Message.Response>
}
