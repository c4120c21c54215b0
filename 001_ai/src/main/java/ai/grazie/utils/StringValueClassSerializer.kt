/*
 * Adapts a pair of string conversion functions into a kotlinx serializer: subclasses pass a
 * descriptor name and decode and encode lambdas, and every value travels as one string primitive.
 */
package ai.grazie.utils

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializes a value class as the plain string [encoder] gives and reads it back with [decoder].
 */
public abstract class StringValueClassSerializer<T>(
    name: String,
    private val decoder: (String) -> T,
    private val encoder: (T) -> String,
) : KSerializer<T> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(name, PrimitiveKind.STRING)

    /**
     * Here this.encoder is the constructor lambda, while the bare encoder is the format's Encoder
     * parameter that shadows it.
     */
    override fun serialize(encoder: Encoder, value: T): Unit = encoder.encodeString(this.encoder(value))

    override fun deserialize(decoder: Decoder): T = this.decoder(decoder.decodeString())
}
