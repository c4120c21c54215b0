/*
 * Wraps a JsonObject so it serializes as that object directly, not as a record with a data field.
 * The custom Serializer hands the descriptor, encoding and decoding to JsonObject's own
 * serializer.
 */
package ai.grazie.utils.data

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * Named JSON values, written as one JSON object.
 */
@Serializable(with = DataHolder.Serializer::class)
public data class DataHolder(public val data: JsonObject) {
    /**
     * Returns null when name is absent; a key present with JSON null returns JsonNull, not Kotlin
     * null.
     */
    public operator fun get(name: String): JsonElement? = data[name]

    public object Serializer : KSerializer<DataHolder> {
        override val descriptor: SerialDescriptor = JsonObject.serializer().descriptor

        override fun serialize(encoder: Encoder, value: DataHolder): Unit = JsonObject.serializer().serialize(encoder, value.data)

        override fun deserialize(decoder: Decoder): DataHolder = DataHolder(JsonObject.serializer().deserialize(decoder))
    }

    /**
     * Empty, so that extensions such as fromMap can be called as DataHolder.fromMap.
     */
    public companion object
}

/** A holder of the values in [map]. */
public fun DataHolder.Companion.fromMap(map: Map<String, JsonElement>): DataHolder = DataHolder(JsonObject(map))
