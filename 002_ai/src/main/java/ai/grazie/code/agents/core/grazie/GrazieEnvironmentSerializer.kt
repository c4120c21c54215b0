/*
 * Encodes a GrazieEnvironment as a plain string. It decodes one by matching that string against
 * the known environment names.
 */
package ai.grazie.code.agents.core.grazie

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Writes a [GrazieEnvironment] as its name and reads it back from that name.
 */
public object GrazieEnvironmentSerializer : KSerializer<GrazieEnvironment> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("GrazieEnvironment", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: GrazieEnvironment) {
        encoder.encodeString(value.name)
    }

    /**
     * Only Production's name, "production", is recognized. Any other string fails with
     * SerializationException rather than falling back to a default, including a different letter
     * case such as "Production".
     */
    override fun deserialize(decoder: Decoder): GrazieEnvironment = when (val name = decoder.decodeString()) {
        GrazieEnvironment.Production.name -> GrazieEnvironment.Production
        else -> throw SerializationException("Unknown Grazie environment $name")
    }
}
