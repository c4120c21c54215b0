/*
 * Forwards a tool validation failure to the builder's parent listener first, then to the builder's
 * own; a listener that is null is skipped.
 */
package ai.grazie.code.agents.core.event

import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.ToolArgs
import ai.grazie.code.agents.core.tools.ToolStage

internal class EventHandlerBuilderBuildClosure4(private val builder: EventHandler.Builder) : ToolValidationFailureListener {
    override suspend fun AgentHandlerContext.handle(stage: ToolStage, tool: Tool<*, *>, args: ToolArgs, value: String) {
        // apply puts the listener in scope, so its context-receiver handle runs on this same
        // context.
        builder.parent?.toolValidationFailureListener?.apply { handle(stage, tool, args, value) }
        builder.toolValidationFailureListener?.apply { handle(stage, tool, args, value) }
    }
}
