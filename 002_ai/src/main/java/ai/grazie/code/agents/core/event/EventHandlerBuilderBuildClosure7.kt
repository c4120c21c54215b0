/*
 * Forwards a tool exception to the builder's parent listener, then to its own, on the same handler
 * context. Null listeners are skipped, and a throw from the first skips the second.
 */
package ai.grazie.code.agents.core.event

import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.ToolArgs
import ai.grazie.code.agents.core.tools.ToolStage

internal class EventHandlerBuilderBuildClosure7(private val builder: EventHandler.Builder) : ToolExceptionListener {
    override suspend fun AgentHandlerContext.handle(stage: ToolStage, tool: Tool<*, *>, args: ToolArgs, exception: Exception) {
        builder.parent?.toolExceptionListener?.apply { handle(stage, tool, args, exception) }
        builder.toolExceptionListener?.apply { handle(stage, tool, args, exception) }
    }
}
