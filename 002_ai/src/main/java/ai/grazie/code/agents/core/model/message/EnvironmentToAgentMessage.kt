package ai.grazie.code.agents.core.model.message

import kotlinx.serialization.Serializable

/**
 * A message the environment sends to the agent. Kinds declared outside this package are found
 * through the serializers module of the connection that sends them.
 */
@Serializable
public sealed class EnvironmentToAgentMessage

/**
 * The first message of a session; each environment declares its own content.
 */
@Serializable
public abstract class EnvironmentInitializeToAgentMessage : EnvironmentToAgentMessage()

/**
 * The result of a tool call the agent asked for.
 */
@Serializable
public data class EnvironmentToolResultToAgentMessage(
    val content: EnvironmentToolResultToAgentContent
) : EnvironmentToAgentMessage()
