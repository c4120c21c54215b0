package ai.grazie.code.agents.core.model.agent

/**
 * The settings an agent runs its strategy with; each strategy has its own kind.
 */
public interface AIAgentConfig
