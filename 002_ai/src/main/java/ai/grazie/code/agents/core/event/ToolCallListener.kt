/*
 * Declares a suspending callback taking a tool call's stage, tool and arguments, with no handler
 * context.
 */
package ai.grazie.code.agents.core.event

import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.ToolArgs
import ai.grazie.code.agents.core.tools.ToolStage

public fun interface ToolCallListener {
    public suspend fun call(stage: ToolStage, tool: Tool<*, *>, args: ToolArgs)
}
