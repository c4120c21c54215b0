/*
 * Declares a suspending callback, run in an agent handler context, that gets a tool's stage,
 * arguments and a string value.
 */
package ai.grazie.code.agents.core.event

import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.ToolArgs
import ai.grazie.code.agents.core.tools.ToolStage

public fun interface ToolValidationFailureListener {
    public suspend fun AgentHandlerContext.handle(stage: ToolStage, tool: Tool<*, *>, args: ToolArgs, value: String)
}
