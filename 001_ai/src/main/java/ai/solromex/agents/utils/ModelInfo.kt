package ai.solromex.agents.utils

import kotlinx.serialization.Serializable

/**
 * Serializable description of the model an event refers to: its provider id and model id.
 */
@Serializable
public data class ModelInfo(
    public val provider: String,
    public val model: String,
)
