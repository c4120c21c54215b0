/*
 * Forwards a tool call to the builder's parent listener first, then to its own. A null listener is
 * skipped, and an exception from the first stops the second.
 */
package ai.grazie.code.agents.core.event

import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.ToolArgs
import ai.grazie.code.agents.core.tools.ToolStage

internal class EventHandlerBuilderBuildClosure5(private val builder: EventHandler.Builder) : ToolCallListener {
    override suspend fun call(stage: ToolStage, tool: Tool<*, *>, args: ToolArgs) {
        builder.parent?.toolCallListener?.call(stage, tool, args)
        builder.toolCallListener?.call(stage, tool, args)
    }
}
