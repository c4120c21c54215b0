package ai.grazie.code.agents.micro.base

import ai.grazie.code.agents.local.strategies.LocalAgentStrategies
import ai.grazie.code.agents.local.strategies.react.ReActStrategy
import ai.grazie.code.agents.micro.MicroAgent
import ai.grazie.code.agents.micro.profile.AgentLLMProfile
import ai.grazie.code.agents.micro.profile.LLMSize
import ai.solromex.agents.core.agent.AIAgent
import ai.solromex.agents.core.tools.ToolRegistry
import ai.solromex.agents.features.eventHandler.feature.EventHandler
import ai.solromex.agents.features.eventHandler.feature.EventHandlerConfig
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.executor.model.PromptExecutor
import io.github.oshai.kotlinlogging.KotlinLogging
import kotlinx.coroutines.CancellationException

/**
 * A text micro agent that runs a ReAct loop over its [tools], starting from its [prompt], on the
 * model of its [modelSize] in [agentLLMProfile]; [handler] receives the agent's events.
 */
abstract class MicroReactAgent(
    val name: String,
    protected val handler: EventHandlerConfig.() -> Unit,
    protected val executor: PromptExecutor,
    protected val agentLLMProfile: AgentLLMProfile,
) : MicroAgent.Text {
    val id: String get() = name

    abstract val tools: ToolRegistry

    abstract val prompt: Prompt

    abstract val modelSize: LLMSize

    /** History compression and prefill of the ReAct loop. */
    protected open val react: ReActStrategy.Config = ReActStrategy.Config()

    /** Upper bound on the model calls of one run. */
    protected open val maxAgentIterations: Int = 50

    /**
     * Builds a fresh agent, runs [body] with it and returns the answer of the last run, or null
     * when the run fails or ends without an answer.
     */
    override suspend fun execute(body: suspend (AIAgent<String, String>) -> Unit): String? {
        // These live per execute call and are captured by the handlers below, so separate
        // executions never share a count or an answer.
        var answer: String? = null
        var calls = 0
        val agent = AIAgent(
            executor,
            LocalAgentStrategies.ReAct.standard(name, react),
            prompt,
            agentLLMProfile.getLLM(modelSize),
            tools,
            name,
        ) {
            install(EventHandler) {
                // The caller's handler is set up before the counting and answer handlers below.
                handler()
                // The count resets at each start, so every run that body makes gets its own limit.
                onAgentStarting { calls = 0 }
                onLLMCallStarting {
                    // With the default of 50, the 51st model call of a run throws
                    // IllegalStateException. If that reaches body, it is logged and execute
                    // returns null.
                    check(++calls <= maxAgentIterations) { "Agent $name exceeded $maxAgentIterations iterations" }
                }
                // A non-String result leaves answer null. When body runs the agent more than once,
                // the last completion wins.
                onAgentCompleted { answer = it.result as? String }
            }
        }
        return try {
            body(agent)
            answer
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.error(e) { "Micro agent $name failed: ${e.message}" }
            null
        } finally {
            // The agent is closed on every path, including failure and cancellation.
            agent.close()
        }
    }

    private companion object {
        private val logger = KotlinLogging.logger { }
    }
}
