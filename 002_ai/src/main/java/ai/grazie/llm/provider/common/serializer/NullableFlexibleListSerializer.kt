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
 * A non-string primitive (such as `null`) is deserialized as `null`; a `null` value is serialized as JSON null.
 */
public class NullableFlexibleListSerializer<T>(
    elementSerializer: KSerializer<T>,
    stringToElement: (String) -> T,
): KSerializer<List<T>?>, BaseFlexibleListSerializer<T>(elementSerializer, stringToElement) {
    override val descriptor: SerialDescriptor = baseDescriptor

    /**
     * A JSON null or non-string primitive is kept as null rather than turned into an empty list.
     */
    override fun deserialize(decoder: Decoder): List<T>? = deserializeToList(decoder)
    /**
     * A null list is written as JSON null through the base class.
     */
    override fun serialize(encoder: Encoder, value: List<T>?) = serializeList(encoder, value)
}
