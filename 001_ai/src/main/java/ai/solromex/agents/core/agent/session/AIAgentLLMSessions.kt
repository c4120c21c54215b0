package ai.solromex.agents.core.agent.session

import ai.solromex.agents.core.feature.pipeline.AIAgentPipeline
import ai.solromex.agents.core.tools.ToolDescriptor
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.dsl.PromptBuilder
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.llm.LLModel
import ai.solromex.prompt.message.Message

/**
 * Read access to the conversation: the [prompt] so far, the [model] and the [tools] offered to it.
 */
public open class AIAgentLLMReadSession internal constructor(
    prompt: Prompt,
    model: LLModel,
    public val tools: List<ToolDescriptor>,
) {
    /**
     * Open so that the write session can override it with a var.
     */
    public open val prompt: Prompt = prompt

    public open val model: LLModel = model
}

/**
 * Write access to the conversation: change the prompt or the model, and call the model.
 */
public class AIAgentLLMWriteSession internal constructor(
    prompt: Prompt,
    model: LLModel,
    tools: List<ToolDescriptor>,
    private val promptExecutor: PromptExecutor,
    private val runId: String,
    private val pipeline: AIAgentPipeline,
) : AIAgentLLMReadSession(prompt, model, tools) {
    /**
     * Assigning here changes what prompt returns, also when the session is used as an
     * AIAgentLLMReadSession.
     */
    override var prompt: Prompt = prompt

    override var model: LLModel = model

    /** Adds the messages [body] builds to the prompt. */
    public fun updatePrompt(body: PromptBuilder.() -> Unit) {
        // Keeps the prompt id, params and existing messages; body adds to them.
        prompt = PromptBuilder(prompt.id, prompt.params, prompt.messages).apply(body).build()
    }

    /** Sends the prompt to the model with the tools, adds its answer to the prompt and returns it. */
    public suspend fun requestLLMMultiple(): List<Message.Response> = request(tools)

    /** Like [requestLLMMultiple], returning the first message of the answer. */
    public suspend fun requestLLM(): Message.Response = requestLLMMultiple().first()

    /**
     * The tools are a parameter so callers can send other tools than the session's. History
     * compression passes an empty list so the model cannot call tools.
     */
    internal suspend fun request(tools: List<ToolDescriptor>): List<Message.Response> {
        pipeline.onLLMCallStarting(runId, prompt, model, tools)
        val responses = promptExecutor.execute(prompt, model, tools)
        // This runs before the answer is added, so completed handlers see the prompt without it.
        // If execute throws, there is no completed event and the prompt is unchanged.
        pipeline.onLLMCallCompleted(runId, prompt, model, tools, responses)
        updatePrompt { responses.forEach { message(it) } }
        return responses
    }
}
