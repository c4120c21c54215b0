package ai.grazie.model.cloud.sse.continuous

import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder

/**
 * Reads the content events of a stream as [T] with [serializer]; an event of a kind [serializer] does not
 * know is read with [unknownSerializer] instead, so the stream goes on.
 */
public open class ContinuousSSEEventSerializer<T : Any>(
    public val baseClass: KClass<T>,
    private val serializer: KSerializer<T>,
    private val unknownSerializer: KSerializer<out T>,
) : KSerializer<T> {
    override val descriptor: SerialDescriptor = serializer.descriptor

    override fun serialize(encoder: Encoder, value: T): Unit = serializer.serialize(encoder, value)

    override fun deserialize(decoder: Decoder): T {
        // Other formats cannot be held as an element, so they get no fallback and their decoding
        // errors reach the caller.
        if (decoder !is JsonDecoder) return serializer.deserialize(decoder)
        // Read once as an element so it can be decoded a second time.
        val element = decoder.decodeJsonElement()
        return try {
            decoder.json.decodeFromJsonElement(serializer, element)
        } catch (e: SerializationException) {
            // Only a SerializationException falls back. If the fallback fails too, its exception
            // reaches the caller.
            decoder.json.decodeFromJsonElement(unknownSerializer, element)
        }
    }
}
