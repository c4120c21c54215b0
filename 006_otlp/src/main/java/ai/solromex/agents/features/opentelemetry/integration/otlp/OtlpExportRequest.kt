package ai.solromex.agents.features.opentelemetry.integration.otlp

import kotlinx.serialization.Serializable

/**
 * Represents the top-level structure for exporting telemetry data using the OpenTelemetry Protocol (OTLP).
 * An OTLP export request contains the telemetry data organized by resources.
 *
 * @property resourceSpans List of resource spans that group telemetry data by resources
 */
@Serializable
internal data class OtlpExportRequest(
    val resourceSpans: List<OtlpResourceSpans>
)
