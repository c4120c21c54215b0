package ai.solromex.agents.features.opentelemetry.integration.otlp

import kotlinx.serialization.Serializable

/**
 * An OpenTelemetry span: one timed operation of trace [traceId], with its [events] and [attributes].
 * Ids are hex strings, times nanoseconds since epoch written as strings; [kind] is the OTLP span
 * kind number.
 */
@Serializable
public data class OtlpSpan(
    val traceId: String,
    val spanId: String,
    val name: String,
    val kind: Int,
    val startTimeUnixNano: String,
    val endTimeUnixNano: String,
    val parentSpanId: String? = null,
    val attributes: List<OtlpKeyValue>? = null,
    val events: List<OtlpEvent>? = null
)
