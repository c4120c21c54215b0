/*
 * Serializable OTLP resource holding a list of key-value attributes for kotlinx.serialization.
 */
package ai.solromex.agents.features.opentelemetry.integration.otlp

import kotlinx.serialization.Serializable

@Serializable
internal data class OtlpResource(val attributes: List<OtlpKeyValue>)
