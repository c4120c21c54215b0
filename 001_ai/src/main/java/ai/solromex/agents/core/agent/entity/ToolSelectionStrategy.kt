package ai.solromex.agents.core.agent.entity

/**
 * Which tools of the agent a strategy offers to the model.
 */
public sealed interface ToolSelectionStrategy {
    /** All tools of the agent. */
    public data object ALL : ToolSelectionStrategy
}
