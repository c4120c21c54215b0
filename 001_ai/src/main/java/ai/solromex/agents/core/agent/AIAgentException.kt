package ai.solromex.agents.core.agent

/**
 * An agent run failed: [problem] says why, [throwable] is the failure it came from.
 */
public class AIAgentException(problem: String, throwable: Throwable? = null) :
    Exception("AI Agent has run into a problem: $problem", throwable)
