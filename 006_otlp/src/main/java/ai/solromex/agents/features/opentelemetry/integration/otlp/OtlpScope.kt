package ai.solromex.agents.features.opentelemetry.integration.otlp

import kotlinx.serialization.Serializable

/**
 * Represents a scope in the OpenTelemetry Protocol.
 * A scope groups together telemetry data that originates from the same component or library.
 *
 * @property name The name of the scope
 * @property version The version of the scope
 * @property attributes The list of attributes for the scope
 */
@Serializable
public data class OtlpScope(
    val name: String,
    val version: String? = null,
    val attributes: List<OtlpKeyValue>? = null
)
