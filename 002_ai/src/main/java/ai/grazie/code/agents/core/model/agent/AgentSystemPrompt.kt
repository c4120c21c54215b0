package ai.grazie.code.agents.core.model.agent

import kotlinx.serialization.Serializable

/**
 * The system prompt an agent's LLM is given, written as the bare text.
 */
@JvmInline
@Serializable
public value class AgentSystemPrompt(public val text: String)
