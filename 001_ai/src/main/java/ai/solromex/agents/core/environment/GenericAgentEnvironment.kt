package ai.solromex.agents.core.environment

import ai.solromex.agents.core.feature.pipeline.AIAgentPipeline
import ai.solromex.agents.core.tools.ToolException
import ai.solromex.agents.core.tools.ToolRegistry
import ai.solromex.prompt.message.Message
import kotlinx.coroutines.CancellationException

/**
 * Runs tool calls of the run [runId] with the tools of [toolRegistry], telling [pipeline] of each
 * call. Arguments that do not decode, and a [ToolException] from the tool, take the validation
 * path; other failures are tool call failures. Either way the model gets a message saying so.
 */
internal class GenericAgentEnvironment(
    private val runId: String,
    private val toolRegistry: ToolRegistry,
    private val pipeline: AIAgentPipeline,
) : AIAgentEnvironment {
    /**
     * Calls run one after another, in order. Failures become results rather than exceptions, so
     * there is always exactly one result per call.
     */
    override suspend fun executeTools(toolCalls: List<Message.Tool.Call>): List<ReceivedToolResult> =
        toolCalls.map { executeTool(it) }

    private suspend fun executeTool(call: Message.Tool.Call): ReceivedToolResult {
        // Failure answers carry a null result; only successes carry the tool's result.
        fun answer(content: String) = ReceivedToolResult(call.id, call.tool, content, null)

        // An unknown tool sends no pipeline event; the model only gets the message.
        val tool = toolRegistry.getToolOrNull(call.tool) ?: return answer("Tool \"${call.tool}\" is not defined")
        val args = try {
            tool.decodeArgs(call.content)
        } catch (e: Exception) {
            val error = "Tool \"${tool.name}\" failed to parse arguments: ${e.message}"
            // The event carries the raw argument text, since nothing was decoded.
            pipeline.onToolValidationFailed(runId, call.id, tool, call.content, error)
            return answer(error)
        }
        // Sent only after the arguments decode.
        pipeline.onToolCallStarting(runId, call.id, tool, args)
        val result = try {
            tool.executeUnsafe(args)
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the run is not reported as a tool failure.
            throw e
        } catch (e: ToolException) {
            // A ToolException counts as a rejected argument, not a crash. Its message is passed to
            // the model as is.
            val error = e.message ?: "Tool \"${tool.name}\" refused its arguments"
            pipeline.onToolValidationFailed(runId, call.id, tool, call.content, error)
            return answer(error)
        } catch (e: Exception) {
            // Any other failure is reported with the decoded arguments.
            pipeline.onToolCallFailed(runId, call.id, tool, args, e)
            return answer("Tool \"${tool.name}\" failed: ${e.message}")
        }
        pipeline.onToolCallCompleted(runId, call.id, tool, args, result)
        // The model gets the encoded text, while the caller also gets the raw result.
        return ReceivedToolResult(call.id, call.tool, tool.encodeResultToStringUnsafe(result), result)
    }
}
