/*
 * Holds JSON as raw text and embeds it as a real JSON tree when serialized, so the output nests
 * the object instead of quoting it as a string. Only JSON encoders and decoders are accepted.
 */
package ai.grazie.utils.json

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject

/**
 * A JSON object kept as its text [content]; written inline as a JSON object.
 */
@kotlinx.serialization.Serializable(with = JSONObject.Serializer::class)
public data class JSONObject(val content: String) {
    public object Serializer : KSerializer<JSONObject> {
        override val descriptor: SerialDescriptor = JsonObject.serializer().descriptor

        override fun serialize(encoder: Encoder, value: JSONObject) {
            // The text is parsed again on every write, and malformed content throws here.
            val obj = Json.parseToJsonElement(value.content)
            (encoder as JsonEncoder).encodeJsonElement(obj)
        }

        /**
         * The element is re-emitted with toString, so the original input's whitespace and layout
         * are not kept.
         */
        override fun deserialize(decoder: Decoder): JSONObject =
            JSONObject((decoder as JsonDecoder).decodeJsonElement().toString())
    }
}
