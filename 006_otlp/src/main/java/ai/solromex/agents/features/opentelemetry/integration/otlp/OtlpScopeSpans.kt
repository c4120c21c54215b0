package ai.solromex.agents.features.opentelemetry.integration.otlp

import kotlinx.serialization.Serializable

/**
 * Represents a collection of spans for a specific scope in OpenTelemetry Protocol (OTLP) format.
 * This data model is used to package OpenTelemetry spans according to the OTLP specification.
 *
 * @property scope The scope that groups these spans
 * @property spans The list of spans within this scope
 * @property schemaUrl The URL of the schema that describes the data format
 */
@Serializable
public data class OtlpScopeSpans(
    val scope: OtlpScope,
    val spans: List<OtlpSpan>,
    val schemaUrl: String? = null
)
