package ai.solromex.agents.core.agent.context

import ai.solromex.agents.core.agent.session.AIAgentLLMReadSession
import ai.solromex.agents.core.agent.session.AIAgentLLMWriteSession
import ai.solromex.agents.core.environment.AIAgentEnvironment
import ai.solromex.agents.core.feature.pipeline.AIAgentGraphPipeline
import ai.solromex.agents.core.tools.ToolDescriptor
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.llm.LLModel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * What the nodes of an agent run [runId] work with: the [environment] that runs tools and the
 * [llm] conversation.
 */
public open class AIAgentContextBase internal constructor(
    public val environment: AIAgentEnvironment,
    public val llm: AIAgentLLMContext,
    public val runId: String,
    internal val pipeline: AIAgentGraphPipeline,
)

/**
 * The conversation of an agent run with its model. Write sessions run one at a time and keep
 * their prompt and model changes when they end without failing.
 */
public class AIAgentLLMContext internal constructor(
    private var prompt: Prompt,
    private var model: LLModel,
    private val tools: List<ToolDescriptor>,
    private val promptExecutor: PromptExecutor,
    private val runId: String,
    private val pipeline: AIAgentGraphPipeline,
) {
    /**
     * The Mutex is not reentrant, so a writeSession started inside another's block waits forever.
     * Read sessions skip the lock and see the state from before any running write ends.
     */
    private val writeLock = Mutex()

    /** Runs [block] on the current prompt and model. */
    public suspend fun <T> readSession(block: suspend AIAgentLLMReadSession.() -> T): T =
        AIAgentLLMReadSession(prompt, model, tools).block()

    /** Runs [block], which may change the prompt and the model and call the model. */
    public suspend fun <T> writeSession(block: suspend AIAgentLLMWriteSession.() -> T): T = writeLock.withLock {
        // The session starts from the current prompt and model; its changes are copied back below.
        val session = AIAgentLLMWriteSession(prompt, model, tools, promptExecutor, runId, pipeline)
        val result = session.block()
        // Reached only when block returns, so a throwing block leaves prompt and model unchanged.
        // withLock still releases the lock.
        prompt = session.prompt
        model = session.model
        result
    }
}
