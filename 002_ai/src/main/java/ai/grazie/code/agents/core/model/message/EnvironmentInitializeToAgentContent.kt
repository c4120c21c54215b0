package ai.grazie.code.agents.core.model.message

import kotlinx.serialization.Serializable

/**
 * What an agent starts a session with: the agent (strategy) to run and the task [message].
 */
@Serializable
public abstract class EnvironmentInitializeToAgentContent {
    /**
     * The class is abstract, so concrete kinds are written polymorphically and must be registered.
     */
    public abstract val agentId: String
    public abstract val message: String
}
