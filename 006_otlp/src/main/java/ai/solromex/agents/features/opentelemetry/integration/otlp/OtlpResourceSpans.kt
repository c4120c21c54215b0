/*
 * Serializable grouping of one OtlpResource with its scope spans; schemaUrl defaults to null when
 * omitted.
 */
package ai.solromex.agents.features.opentelemetry.integration.otlp

import kotlinx.serialization.Serializable

@Serializable
internal data class OtlpResourceSpans(
    val resource: OtlpResource,
    val scopeSpans: List<OtlpScopeSpans>,
    val schemaUrl: String? = null
)
