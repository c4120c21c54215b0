/*
 * Encodes a ProxyConfiguration in one of two ways. AutoDetectProxy and DirectProxy are written as
 * a bare string naming their class. Every other variant is written through its runtime class's
 * serializer. Decoding reads only the string form and maps the two known names back to their
 * values, so the other variants can be written but not read.
 */
package ai.grazie.code.agents.ideformer.serialization

import ai.grazie.code.agents.ideformer.connection.auth.ProxyConfiguration
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.serializer

/**
 * A serializer for the `ProxyConfiguration` class.
 */
internal object ProxyConfigurationSerializer : KSerializer<ProxyConfiguration> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ProxyConfiguration")

    @OptIn(InternalSerializationApi::class)
    override fun serialize(encoder: Encoder, value: ProxyConfiguration) {
        // AutoDetectProxy is matched by type and DirectProxy by equality. Both take the string
        // path.
        if (value is ProxyConfiguration.AutoDetectProxy || value == ProxyConfiguration.DirectProxy) {
            // simpleName is nullable in Kotlin; the !! asserts that it is present for these two
            // types.
            encoder.encodeString(value::class.simpleName!!)
        } else {
            // Any other variant goes to its runtime class's serializer. That gives structured
            // output rather than the plain string that deserialize expects.
            @Suppress("UNCHECKED_CAST")
            (value::class.serializer() as KSerializer<ProxyConfiguration>).serialize(
                encoder,
                value
            )
        }
    }

    override fun deserialize(decoder: Decoder): ProxyConfiguration {
        // Only the string form is accepted, so input that is not a string fails here.
        val value = decoder.decodeString()
        // Matches against the same simple names that serialize writes, so the two string variants
        // round-trip. Any other string raises SerializationException naming that string.
        return when (value) {
            ProxyConfiguration.AutoDetectProxy::class.simpleName -> ProxyConfiguration.AutoDetectProxy
            ProxyConfiguration.DirectProxy::class.simpleName -> ProxyConfiguration.DirectProxy
            else -> throw SerializationException("Deserialization is not supported for $value")
        }
    }
}
