/*
 * Forwards a tool result, which may be null, to the builder's parent listener and then to its own.
 * Any listener that is null is skipped, and a throw from the parent's stops the builder's own.
 */
package ai.grazie.code.agents.core.event

import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.ToolArgs
import ai.solromex.agents.core.tools.ToolResult
import ai.grazie.code.agents.core.tools.ToolStage

internal class EventHandlerBuilderBuildClosure6(private val builder: EventHandler.Builder) : ToolResultListener {
    override suspend fun result(stage: ToolStage, tool: Tool<*, *>, args: ToolArgs, result: ToolResult?) {
        builder.parent?.toolResultListener?.result(stage, tool, args, result)
        builder.toolResultListener?.result(stage, tool, args, result)
    }
}
