package ai.grazie.code.agents.core

import ai.grazie.code.agents.core.event.AgentHandlerContext
import ai.grazie.code.agents.core.event.EventHandler
import ai.grazie.code.agents.core.model.agent.AIAgentConfig
import ai.grazie.code.agents.core.model.agent.AIAgentStrategy
import ai.grazie.code.agents.core.model.message.AgentToEnvironmentMessage
import ai.grazie.code.agents.core.model.message.AgentToolCallToEnvironmentContent
import ai.grazie.code.agents.core.model.message.EnvironmentToAgentMessage
import ai.grazie.code.agents.core.model.message.EnvironmentToolResultToAgentContent
import ai.grazie.code.agents.core.model.message.EnvironmentToolResultToAgentMessage
import ai.grazie.code.agents.core.tools.ToolStage
import ai.solromex.agents.core.tools.ToolException
import ai.solromex.agents.core.tools.ToolRegistry
import ai.solromex.agents.core.tools.ToolResult
import kotlinx.coroutines.CancellationException

/**
 * An agent that runs [strategy] with [agentConfig] somewhere else and is its environment here:
 * [run] starts a session, runs each tool call the agent asks for with the tools of [toolRegistry],
 * telling [eventHandler], and answers with the result until the agent terminates.
 */
public abstract class AIAgent<TStrategy : AIAgentStrategy<TConfig>, TConfig : AIAgentConfig>(
    public val strategy: TStrategy,
    public val toolRegistry: ToolRegistry,
    public val eventHandler: EventHandler,
    public val agentConfig: TConfig,
) {
    /** Starts a session on the task [prompt]; returns the agent's first message. */
    public abstract suspend fun init(prompt: String): AgentToEnvironmentMessage?

    /** The content that tells the agent the outcome [message] (and [result]) of a tool call. */
    public abstract suspend fun toolResult(
        toolCallId: String?,
        toolName: String,
        agentId: String,
        message: String,
        result: ToolResult?
    ): EnvironmentToolResultToAgentContent?

    /** Sends [message] to the agent; returns its answer. */
    public abstract suspend fun sendToAgent(message: EnvironmentToAgentMessage): AgentToEnvironmentMessage?

    /**
     * Runs a session on [prompt]; returns the agent's final message, or null when the agent (or
     * [toolResult]) gives nothing more.
     */
    public suspend fun run(prompt: String): String? {
        // One stage is made per run and carries the strategy name. Every listener call in this run
        // gets this same stage.
        val stage = ToolStage(strategy.name, toolRegistry)
        var message = init(prompt)
        while (true) {
            when (message) {
                // A null from init or sendToAgent ends the session without an answer.
                null -> return null
                is AgentToEnvironmentMessage.Termination -> return message.content.message
                is AgentToEnvironmentMessage.ToolCall -> {
                    // If toolResult gives null, the run ends with null and nothing more is sent to
                    // the agent.
                    val content = runTool(stage, message.content) ?: return null
                    // There is no turn limit. The loop ends only on a Termination or on a null
                    // message or content.
                    message = sendToAgent(EnvironmentToolResultToAgentMessage(content))
                }
            }
        }
    }

    /**
     * Arguments that do not decode, and a [ToolException] from the tool, are validation failures;
     * any other exception is a tool failure. Either way the agent is told what went wrong.
     */
    private suspend fun runTool(stage: ToolStage, call: AgentToolCallToEnvironmentContent): EnvironmentToolResultToAgentContent? {
        // Each answer carries the call's id, tool name and agent id. The result stays null on
        // every failure path.
        suspend fun answer(message: String, result: ToolResult? = null) =
            toolResult(call.toolCallId, call.toolName, call.agentId, message, result)

        val context = AgentHandlerContext(strategy.name)
        val tool = toolRegistry.getToolOrNull(call.toolName)
            ?: return answer("Tool \"${call.toolName}\" is not defined")
        val args = try {
            // The JSON arguments are turned back into text for the tool's own decoder. A decode
            // failure is answered without telling any listener.
            tool.decodeArgs(call.toolArgs.toString())
        } catch (e: Exception) {
            return answer("Tool \"${tool.name}\" failed to parse arguments: ${e.message}")
        }
        // This runs only once the arguments decode, and always before the tool runs.
        eventHandler.toolCallListener.call(stage, tool, args)
        val result = try {
            tool.executeUnsafe(args)
        } catch (e: CancellationException) {
            throw e
        } catch (e: ToolException) {
            // A ToolException goes to the validation failure listener, not the exception listener.
            // The agent is told its message as it is.
            val error = e.message ?: "Tool \"${tool.name}\" refused its arguments"
            with(eventHandler.toolValidationFailureListener) { context.handle(stage, tool, args, error) }
            return answer(error)
        } catch (e: Exception) {
            with(eventHandler.toolExceptionListener) { context.handle(stage, tool, args, e) }
            return answer("Tool \"${tool.name}\" failed: ${e.message}")
        }
        // The result listener runs before the result is encoded. If encoding throws, the exception
        // leaves run.
        eventHandler.toolResultListener.result(stage, tool, args, result)
        return answer(tool.encodeResultToStringUnsafe(result), result)
    }
}
