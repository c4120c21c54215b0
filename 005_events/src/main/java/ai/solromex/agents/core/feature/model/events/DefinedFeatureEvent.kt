package ai.solromex.agents.core.feature.model.events

import ai.solromex.agents.core.agent.execution.AgentExecutionInfo
import kotlinx.serialization.Serializable

/**
 * An event a feature reports about an agent run: where it happened and when, in epoch milliseconds.
 * Encoded with its class as the type discriminator.
 */
@Serializable
public sealed class DefinedFeatureEvent {
    public abstract val eventId: String
    public abstract val executionInfo: AgentExecutionInfo
    /**
     * Epoch milliseconds; OTLP span times are nanoseconds, so a value used there must be
     * multiplied by 1,000,000.
     */
    public abstract val timestamp: Long
}
