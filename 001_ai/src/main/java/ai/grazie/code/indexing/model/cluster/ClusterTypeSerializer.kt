/*
 * Converts ClusterType to and from JSON, always writing the legacy object form {"_type": fully
 * qualified name} while reading either that form or a bare name string. Unrecognized values are
 * logged and fall back to DirLevelBased instead of failing. Both directions cast to the JSON
 * encoder or decoder, so any non-JSON format throws a ClassCastException.
 */
package ai.grazie.code.indexing.model.cluster

import ai.grazie.utils.StringValueClassSerializer

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

object ClusterTypeSerializer : KSerializer<ClusterType> {
    private object StringSerializer :
        StringValueClassSerializer<ClusterType>(
            name = ClusterType::class.simpleName!!,
            decoder = { typeName -> createFromTypeString(typeName) },
            encoder = { value -> value.name },
        )

    /**
     * Describes the bare-name string form that deserialize also accepts.
     */
    override val descriptor: SerialDescriptor = StringSerializer.descriptor

    override fun serialize(
        encoder: Encoder,
        value: ClusterType,
    ) {
        (encoder as JsonEncoder).encodeJsonElement(oldFormatJsonObject(value))
    }

    override fun deserialize(decoder: Decoder): ClusterType {
        val element = (decoder as JsonDecoder).decodeJsonElement()
        val type =
            when {
                // A bare string such as "none" maps by name, and any other string falls back to
                // DirLevelBased.
                element is JsonPrimitive && element.isString -> createFromTypeString(element.content)
                element is JsonObject && element.containsKey("_type") -> {
                    // For example, {"_type":
                    // "ai.grazie.code.indexing.model.cluster.ClusterType.None"} resolves to None.
                    val value = element["_type"]?.jsonPrimitive?.content ?: ""
                    @Suppress("DEPRECATION")
                    createFromTypeName(value)
                }
                else -> {
                    ClusterType.logger.warning { "Unknown cluster type format: $element" }
                    // Numbers, booleans, arrays, non-string primitives and objects lacking _type
                    // all end here.
                    ClusterType.DirLevelBased
                }
            }
        return type
    }

    @Deprecated("Will be removed when all clients are updated")
    private fun createFromTypeName(typeName: String): ClusterType {
        // Legacy format: the type is given by its fully qualified class name
        return when (typeName) {
            "ai.grazie.code.indexing.model.cluster.ClusterType.DirLevelBased" -> ClusterType.DirLevelBased
            "ai.grazie.code.indexing.model.cluster.ClusterType.None" -> ClusterType.None
            else -> {
                ClusterType.logger.warning { "Unknown cluster type: $typeName" }
                ClusterType.DirLevelBased
            }
        }
    }

    private fun createFromTypeString(typeName: String): ClusterType =
        when (typeName) {
            // Compares against each object's name property, so renaming that string changes which
            // input is accepted.
            ClusterType.DirLevelBased.name -> ClusterType.DirLevelBased
            ClusterType.None.name -> ClusterType.None
            else -> {
                ClusterType.logger.warning { "Unknown cluster type: $typeName" }
                ClusterType.DirLevelBased
            }
        }

    private fun oldFormatJsonObject(type: ClusterType): JsonObject {
        // Legacy format: {"_type": "<fully qualified class name>"}
        val name =
            when (type) {
                is ClusterType.DirLevelBased -> ClusterType.DirLevelBased::class.simpleName
                is ClusterType.None -> ClusterType.None::class.simpleName
            }
        // Here name is the nested object's simple name, so None yields
        // "ai.grazie.code.indexing.model.cluster.ClusterType.None", which is exactly the string
        // createFromTypeName reads back.
        return JsonObject(mapOf("_type" to JsonPrimitive("ai.grazie.code.indexing.model.cluster.ClusterType.$name")))
    }
}
