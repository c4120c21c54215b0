package ai.solromex.agents.features.opentelemetry.integration.otlp

import kotlinx.serialization.Serializable

/**
 * Represents an event in an OpenTelemetry span.
 * An event is a time-stamped annotation on a span that captures important moments during span's lifetime.
 * Events can contain attributes to provide additional context about the event.
 *
 * @property timeUnixNano The timestamp when the event occurred, in nanoseconds since epoch
 * @property name The name of the event
 * @property attributes Optional list of key-value pairs providing additional context for the event
 */
@Serializable
public data class OtlpEvent(
    val timeUnixNano: String,
    val name: String,
    val attributes: List<OtlpKeyValue>? = null
)
