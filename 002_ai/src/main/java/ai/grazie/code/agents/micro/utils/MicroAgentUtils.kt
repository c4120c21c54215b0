package ai.grazie.code.agents.micro.utils

import ai.solromex.agents.core.dsl.extension.HistoryCompressionStrategy
import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.ToolArgs
import ai.solromex.agents.core.tools.ToolRegistry
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.message.Message
import kotlinx.serialization.json.Json

/** How the code agents compress their history once it is too big. */
val CODE_AGENT_COMPRESSION: HistoryCompressionStrategy = HistoryCompressionStrategy.WholeHistory

/** A code agent's history is too big past 150 messages or 400 000 characters. */
val CODE_AGENT_TOO_BIG: (Prompt) -> Boolean = { prompt ->
    prompt.messages.size > 150 || prompt.messages.sumOf { it.content.length } > 400_000
}

/** A registry of the agent's own [tools] followed by the caller's [customTools]. */
fun getToolRegistry(tools: List<Tool<*, *>>, customTools: List<Tool<*, *>>): ToolRegistry = ToolRegistry {
    (tools + customTools).forEach { tool(it) }
}

/** A call of [tool] with [args] encoded as its JSON arguments. */
fun <T : ToolArgs> call(tool: Tool<T, *>, args: T, id: String): Message.Tool.Call =
    Message.Tool.Call(id, tool.name, Json.encodeToString(tool.argsSerializer, args))
