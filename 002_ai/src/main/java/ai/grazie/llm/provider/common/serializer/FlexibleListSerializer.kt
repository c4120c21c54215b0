package ai.grazie.llm.provider.common.serializer

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Flexible serializer which may consume JSON arrays, but also consume single JSON objects or primitives
 *
 * Receives a single [T] instead of an array - wrap in a list and process it as a [T].
 *
 * A non-string primitive (such as `null`) is deserialized as an empty list.
 */
public class FlexibleListSerializer<T>(
    elementSerializer: KSerializer<T>,
    stringToElement: (String) -> T,
): KSerializer<List<T>>, BaseFlexibleListSerializer<T>(elementSerializer, stringToElement) {
    override val descriptor: SerialDescriptor = baseDescriptor

    /**
     * A JSON null or other non-string primitive becomes an empty list here, so this property is
     * never null after decoding.
     */
    override fun deserialize(decoder: Decoder): List<T> = deserializeToList(decoder) ?: emptyList()
    /**
     * A single-element list is still written as a one-element array, not as a bare object.
     */
    override fun serialize(encoder: Encoder, value: List<T>) = serializeList(encoder, value)
}
