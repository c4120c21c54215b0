package ai.solromex.agents.features.opentelemetry.integration.otlp

import kotlinx.serialization.Serializable

/**
 * An OTLP attribute: a [key] and its [value].
 */
@Serializable
public data class OtlpKeyValue(
    val key: String,
    val value: OtlpAnyValue
)

/**
 * An OTLP attribute value; exactly one of the fields is set. Integers are written as strings, as
 * OTLP JSON does for 64-bit values.
 */
@Serializable
public data class OtlpAnyValue(
    val stringValue: String? = null,
    val boolValue: Boolean? = null,
    val intValue: String? = null,
    val doubleValue: Double? = null
)
