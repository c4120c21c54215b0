package ai.grazie.code.agents.core.tools

import ai.solromex.agents.core.tools.ToolRegistry

/**
 * The tools an agent may call in one stage of its work, named [name]; tool listeners are told the
 * stage a call was made in.
 */
public data class ToolStage(val name: String, val tools: ToolRegistry)
