package ai.grazie.code.agents.core.model.agent

/**
 * A way of working that an agent runs with a config of type [TConfig], known to the agent's
 * environment by [name].
 */
public interface AIAgentStrategy<out TConfig : AIAgentConfig> {
    /**
     * AIAgent.run hands this name to ToolStage and AgentHandlerContext.
     */
    public val name: String
}
