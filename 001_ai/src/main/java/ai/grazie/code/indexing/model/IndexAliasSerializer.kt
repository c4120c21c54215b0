/*
 * Converts index aliases to and from two wire formats. JSON encoders always get the old object
 * form, a "name" key holding a fully qualified name, while other encoders get the plain id string.
 * JSON decoding accepts either form by inspecting the element's shape, and non-JSON decoding reads
 * a string. Unrecognised input logs a warning and falls back to ProductionIndices.CodeBlocks
 * instead of throwing.
 */
package ai.grazie.code.indexing.model

import ai.grazie.utils.StringValueClassSerializer
import ai.grazie.utils.mpp.MPPLogger
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

object IndexAliasSerializer : KSerializer<IndexAlias> {
    private object StringSerializer : StringValueClassSerializer<IndexAlias>(
        "IndexAlias",
        { typeName -> createFromTypeString(typeName) },
        { it.id.lowercase() }
    )

    override val descriptor: SerialDescriptor = StringSerializer.descriptor
    override fun serialize(encoder: Encoder, value: IndexAlias) {
        // For example, CodeBlocks becomes
        // {"name":"ai.grazie.code.indexing.model.ProductionIndices.CodeBlocks"} here, but its id
        // string on non-JSON encoders.
        if (encoder is JsonEncoder) {
            // OLD
            encoder.encodeJsonElement(oldFormatJsonObject(value))
        }
        else {
            // NEW
            encoder.encodeString(value.id)
        }
    }
    override fun deserialize(decoder: Decoder): IndexAlias {
        return if (decoder is JsonDecoder) {
            val element = decoder.decodeJsonElement()
            // A JSON string is the new form and is matched by id, so "raptor" gives Raptor.
            if (element is JsonPrimitive && element.isString) {
                // NEW
                val typeString = element.content
                createFromTypeString(typeString)
            }
            else if (element is JsonObject && element.containsKey("name")) {
                // OLD
                val typeValue = element["name"]?.jsonPrimitive?.content ?: ""
                createFromTypeName(typeValue)
            }
            else {
                // The element is neither a string nor an object with "name", so it cannot be
                // mapped and the default alias is returned.
                IndexAlias.logger.warning { "Unknown index alias format: $element ${element::class.simpleName}" }
                ProductionIndices.CodeBlocks
            }
        } else {
            // NEW
            createFromTypeString(decoder.decodeString())
        }
    }

    @Deprecated("Will be removed when all clients are updated")
    private fun createFromTypeName(typeName: String): IndexAlias {
        // Matches the fully qualified names that oldFormatJsonObject writes, so old-form output
        // round-trips.
        return when (typeName) {
            "ai.grazie.code.indexing.model.ProductionIndices.CodeBlocks" -> ProductionIndices.CodeBlocks
            "ai.grazie.code.indexing.model.ProductionIndices.Files" -> ProductionIndices.Files
            "ai.grazie.code.indexing.model.ProductionIndices.Symbols" -> ProductionIndices.Symbols
            "ai.grazie.code.indexing.model.ExperimentalIndices.Commits" -> ExperimentalIndices.Commits
            "ai.grazie.code.indexing.model.ExperimentalIndices.Raptor" -> ExperimentalIndices.Raptor
            else -> {
                IndexAlias.logger.warning { "Unknown index alias when createFromTypeName: $typeName" }
                ProductionIndices.CodeBlocks
            }
        }
    }

    private fun createFromTypeString(typeName: String): IndexAlias {
        return when (typeName) {
            // Exact comparison, so case must match each object's id.
            ProductionIndices.CodeBlocks.id -> ProductionIndices.CodeBlocks
            ProductionIndices.Symbols.id -> ProductionIndices.Symbols
            ProductionIndices.Files.id -> ProductionIndices.Files
            ExperimentalIndices.Commits.id -> ExperimentalIndices.Commits
            ExperimentalIndices.Raptor.id -> ExperimentalIndices.Raptor
            else -> {
                IndexAlias.logger.warning { "Unknown index alias: $typeName" }
                ProductionIndices.CodeBlocks
            }
        }
    }

    private fun oldFormatJsonObject(indexAlias: IndexAlias): JsonObject {
        // With no else branch, this when compiles only while it covers every IndexAlias subtype. A
        // new alias fails to compile here, but the two lookups above would silently map it to
        // CodeBlocks until they get a case.
        val name = when (indexAlias) {
            ProductionIndices.CodeBlocks -> "ProductionIndices.CodeBlocks"
            ProductionIndices.Files -> "ProductionIndices.Files"
            ProductionIndices.Symbols -> "ProductionIndices.Symbols"
            ExperimentalIndices.Raptor -> "ExperimentalIndices.Raptor"
            ExperimentalIndices.Commits -> "ExperimentalIndices.Commits"
        }
        return buildJsonObject {
            put("name", "ai.grazie.code.indexing.model.$name")
        }
    }
}
