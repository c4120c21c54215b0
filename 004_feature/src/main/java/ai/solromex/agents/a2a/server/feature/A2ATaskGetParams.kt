/*
 * Serializable request parameters for fetching one task by id, with history and artifact options.
 */
package ai.solromex.agents.a2a.server.feature

import kotlinx.serialization.Serializable

/**
 * Omitted fields decode to their defaults, and historyLength also accepts explicit null.
 */
@Serializable
public data class A2ATaskGetParams(
    val taskId: String,
    val historyLength: Int? = 0,
    val includeArtifacts: Boolean = false
)
