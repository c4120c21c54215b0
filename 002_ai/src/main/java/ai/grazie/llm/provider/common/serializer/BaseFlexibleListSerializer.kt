/*
 * Decodes a JSON list value that may arrive as an array, a single object or a single string, and
 * encodes lists back to JSON, for subclasses that plug in the element handling. Objects go through
 * elementSerializer, and string primitives go through stringToElement. Subclasses expose
 * baseDescriptor as their descriptor, call deserializeToList and serializeList, and decide what a
 * null decode result becomes. A non-null list is always written back as a JSON array, so a single
 * element read in is written out as a one-element array.
 */
package ai.grazie.llm.provider.common.serializer

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

abstract class BaseFlexibleListSerializer<T>(
    protected val elementSerializer: KSerializer<T>,
    protected val stringToElement: (String) -> T,
) {
    @OptIn(InternalSerializationApi::class)
    protected val baseDescriptor = buildSerialDescriptor(
        serialName = "FlexibleListSerializer",
        kind = StructureKind.LIST,
    )

    protected fun deserializeToList(decoder: Decoder): List<T>? {
        // decodeJsonElement exists only on JsonDecoder, so any other format fails here before
        // anything is read.
        val jsonDecoder = decoder as? JsonDecoder ?: throw SerializationException("FlexibleListSerializer supports JSON only")
        val element = jsonDecoder.decodeJsonElement()
        val json = jsonDecoder.json

        return when (element) {
            is JsonPrimitive -> {
                if (!element.isString) return null // non-string primitives (e.g. JSON null) yield no list
                listOf(stringToElement(element.content))
            }
            is JsonArray -> {
                element.map {
                    // Unlike the top-level case, every primitive element goes through
                    // stringToElement by its content, so ["a", 3] maps "a" and "3"; nested arrays
                    // throw.
                    when (it) {
                        is JsonObject -> json.decodeFromJsonElement(elementSerializer, it)
                        is JsonPrimitive -> stringToElement(it.content)
                        else -> throw SerializationException("Unsupported array element: $it")
                    }
                }
            }
            is JsonObject -> listOf(json.decodeFromJsonElement(elementSerializer, element))
            else -> throw SerializationException("Unsupported representation: $element")
        }
    }

    protected fun serializeList(encoder: Encoder, value: List<T>?) {
        // Null is handled before the JSON check, so it is written even by a non-JSON encoder.
        if (value == null) {
            encoder.encodeNull()
            return
        }
        val jsonEncoder = encoder as? JsonEncoder ?: throw SerializationException("FlexibleListSerializer supports JSON only")
        val json = jsonEncoder.json
        val list = value.map { json.encodeToJsonElement(elementSerializer, it) }
        jsonEncoder.encodeJsonElement(JsonArray(list))
    }
}
