package ai.solromex.agents.core.agent.entity

/**
 * Names a value of type [T] an agent keeps, such as an installed feature.
 */
public data class AIAgentStorageKey<T : Any>(public val name: String)
