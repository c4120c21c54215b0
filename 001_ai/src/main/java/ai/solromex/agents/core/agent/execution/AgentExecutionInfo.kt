package ai.solromex.agents.core.agent.execution

import kotlinx.serialization.Serializable

/**
 * Where in an agent run an event happened: the part's name under its parent part (agent, strategy,
 * subgraph, node), so nested parts form a path.
 */
@Serializable
public data class AgentExecutionInfo(
    public val parent: AgentExecutionInfo?,
    public val partName: String,
)
