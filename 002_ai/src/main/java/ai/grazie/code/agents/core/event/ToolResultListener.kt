/*
 * Declares a suspending callback for a tool's stage, arguments and result. The result may be null,
 * so implementations must allow for its absence.
 */
package ai.grazie.code.agents.core.event

import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.ToolArgs
import ai.solromex.agents.core.tools.ToolResult
import ai.grazie.code.agents.core.tools.ToolStage

public fun interface ToolResultListener {
    public suspend fun result(stage: ToolStage, tool: Tool<*, *>, args: ToolArgs, result: ToolResult?)
}
