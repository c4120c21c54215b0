package ai.solromex.agents.core.agent

import ai.solromex.agents.core.agent.context.AIAgentContextBase
import ai.solromex.agents.core.agent.context.AIAgentLLMContext
import ai.solromex.agents.core.agent.entity.AIAgentStrategy
import ai.solromex.agents.core.environment.GenericAgentEnvironment
import ai.solromex.agents.core.feature.pipeline.AIAgentGraphPipeline
import ai.solromex.agents.core.tools.ToolRegistry
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.llm.LLModel
import kotlinx.coroutines.CancellationException
import java.util.UUID

/**
 * An agent that runs [strategy] on its input, talking to [model] through [promptExecutor] from
 * [prompt] on and calling the tools of [toolRegistry]. [installFeatures] installs the features that
 * receive its events.
 */
public class AIAgent<Input, Output>(
    private val promptExecutor: PromptExecutor,
    private val strategy: AIAgentStrategy<Input, Output>,
    private val prompt: Prompt,
    private val model: LLModel,
    private val toolRegistry: ToolRegistry = ToolRegistry {},
    public val id: String = UUID.randomUUID().toString(),
    installFeatures: AIAgentGraphPipeline.() -> Unit = {},
) {
    // Built once, so installed features see every run of this agent.
    private val pipeline = AIAgentGraphPipeline().apply(installFeatures)

    /**
     * Runs the strategy on [agentInput] and returns its output; a failure is reported to the
     * features and thrown as an [AIAgentException].
     */
    public suspend fun run(agentInput: Input): Output {
        // A fresh runId per run tells apart runs of the same agent, whose id stays fixed.
        val runId = UUID.randomUUID().toString()
        // This call is outside the try, so a failure here is neither reported as failed nor
        // wrapped.
        pipeline.onAgentStarting(runId, this)
        try {
            val environment = pipeline.transformEnvironment(this, GenericAgentEnvironment(runId, toolRegistry, pipeline))
            val tools = toolRegistry.tools.map { it.descriptor }
            val llm = AIAgentLLMContext(prompt, model, tools, promptExecutor, runId, pipeline)
            val result = strategy.run(AIAgentContextBase(environment, llm, runId, pipeline), agentInput)
            // This call is inside the try, so a completion handler that throws is reported as a
            // failure too.
            pipeline.onAgentCompleted(id, runId, result)
            return result
        } catch (e: CancellationException) {
            // Cancellation passes through unreported so that coroutine cancellation still works.
            throw e
        } catch (e: Throwable) {
            pipeline.onAgentExecutionFailed(id, runId, e)
            // An AIAgentException is rethrown as it is. Anything else is wrapped, keeping the
            // original as the cause.
            throw e as? AIAgentException ?: AIAgentException(e.message ?: e.toString(), e)
        }
    }

    /** Tells the features that the agent closes. */
    public suspend fun close() {
        pipeline.onAgentClosing(id)
    }
}
