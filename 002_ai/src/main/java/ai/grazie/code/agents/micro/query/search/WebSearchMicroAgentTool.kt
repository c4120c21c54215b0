/*
 * Exposes a WebSearchMicroAgent as a callable tool. Incoming arguments are decoded into Args
 * through argsSerializer. execute then hands the query string to the agent and wraps the agent's
 * reply in a text result. One descriptor, defined in the companion, is shared by every instance
 * and advertises a single required string parameter named query, matching the Args property.
 */
package ai.grazie.code.agents.micro.query.search

import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.ToolArgs
import ai.solromex.agents.core.tools.ToolDescriptor
import ai.solromex.agents.core.tools.ToolParameterDescriptor
import ai.solromex.agents.core.tools.ToolParameterType
import ai.solromex.agents.core.tools.ToolResult
import ai.solromex.prompt.text.text
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

class WebSearchMicroAgentTool(
    val agent: WebSearchMicroAgent
) : Tool<WebSearchMicroAgentTool.Args, ToolResult.Text>() {
    @Serializable
    data class Args(val query: String) : ToolArgs

    override val argsSerializer: KSerializer<Args> = Args.serializer()

    /**
     * Points at the companion's descriptor, so each instance reports the same name and parameters
     * without building its own.
     */
    override val descriptor: ToolDescriptor = Companion.descriptor

    /**
     * Suspends until the agent's execute returns, then passes its answer straight through as the
     * tool's text.
     */
    override suspend fun execute(args: Args): ToolResult.Text =
        ToolResult.Text(agent.execute(args.query))

    companion object {
        val descriptor = ToolDescriptor(
            name = "search_in_web",
            description = text {
                +"Runs an agent that performs web search for the up to date information"
            },
            requiredParameters = listOf(
                ToolParameterDescriptor(
                    name = "query",
                    description = "The query to find the answer to",
                    type = ToolParameterType.String
                )
            )
        )
    }
}
