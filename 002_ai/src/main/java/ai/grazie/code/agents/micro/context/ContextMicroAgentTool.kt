/*
 * Adapts any ContextMicroAgent into a tool. The descriptor names the tool "agent_" plus the
 * agent's contextAgentId, reuses the agent's description, and declares one required string
 * parameter, query. Incoming arguments are decoded through the Args serializer. execute forwards
 * the query to the agent and wraps its reply as a text result.
 */
package ai.grazie.code.agents.micro.context

import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.ToolArgs
import ai.solromex.agents.core.tools.ToolDescriptor
import ai.solromex.agents.core.tools.ToolParameterDescriptor
import ai.solromex.agents.core.tools.ToolParameterType
import ai.solromex.agents.core.tools.ToolResult
import ai.solromex.prompt.text.text

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

class ContextMicroAgentTool(val agent: ContextMicroAgent) : Tool<ContextMicroAgentTool.Args, ToolResult.Text>() {
    /**
     * The property name must stay "query" so that it matches the parameter name declared in the
     * descriptor when arguments are decoded.
     */
    @Serializable
    data class Args(
        val query: String
    ): ToolArgs

    /**
     * The agent's id and description are read once, when this tool is constructed.
     */
    override val descriptor: ToolDescriptor = ToolDescriptor(
        name = "agent_${agent.contextAgentId}",
        description = agent.description,
        requiredParameters = listOf(
            ToolParameterDescriptor(
                name = "query",
                description = text {
                    +"A detailed string query that describes the user's request."
                    +"The query should include sufficient context to allow the agent to provide an accurate and meaningful response."
                    +"It must not be empty and should adhere to the expected format to avoid processing errors."
                },
                type = ToolParameterType.String
            )
        )
    )

    override val argsSerializer: KSerializer<Args> = Args.serializer()

    override suspend fun execute(args: Args): ToolResult.Text {
        return ToolResult.Text(agent.execute(args.query))
    }
}
