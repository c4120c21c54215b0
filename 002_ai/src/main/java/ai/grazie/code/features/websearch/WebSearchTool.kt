/*
 * Exposes web search to an agent as a tool. The agent's JSON arguments are decoded into Args
 * through argsSerializer, execute hands the query to the WebSearchFeature given at construction,
 * and the pages it returns are turned into one markdown text result. An empty list of pages gives
 * a plain message that names the query, so the caller still gets readable text.
 */
package ai.grazie.code.features.websearch

import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.ToolArgs
import ai.solromex.agents.core.tools.ToolDescriptor
import ai.solromex.agents.core.tools.ToolParameterDescriptor
import ai.solromex.agents.core.tools.ToolParameterType
import ai.solromex.agents.core.tools.ToolResult
import ai.solromex.prompt.markdown.markdown
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Searches the web through [feature] and lists the pages found with their links and snippets.
 */
class WebSearchTool(private val feature: WebSearchFeature) : Tool<WebSearchTool.Args, ToolResult.Text>() {
    @Serializable
    data class Args(val query: String) : ToolArgs

    override val argsSerializer: KSerializer<Args> = Args.serializer()

    /**
     * The parameter name "query" here must match the Args property, since argsSerializer decodes
     * the agent's arguments into Args by property name.
     */
    override val descriptor: ToolDescriptor = ToolDescriptor(
        name = "web-search",
        description = "Searches the web and returns the pages found, with their links and snippets",
        requiredParameters = listOf(
            ToolParameterDescriptor(name = "query", description = "The search query", type = ToolParameterType.String)
        )
    )

    override suspend fun execute(args: Args): ToolResult.Text {
        val results = feature.search(args.query)
        // The query is quoted in the message so the agent can tell which search came back empty.
        if (results.isEmpty()) return ToolResult.Text("No results found for \"${args.query}\"")
        return ToolResult.Text(markdown {
            numbered {
                // Each page becomes one numbered item: a markdown link built from the title and
                // url, then the snippet on the next line. Pages keep the order the feature
                // returned them in.
                for (result in results) item("[${result.title}](${result.url})\n${result.snippet}")
            }
        })
    }
}
