/*
 * Converts index aliases to and from JSON. Serialize writes each alias as an object whose name is
 * a fully qualified type name. Deserialize inspects the raw element and resolves it either by id
 * string or by that qualified name. Both lookups fall back to CodeBlocks with a logged warning
 * rather than throwing on unrecognised input. Both methods cast to the JSON-specific encoder and
 * decoder, so other formats fail with a cast error.
 */
package ai.grazie.code.indexing.model

import ai.grazie.code.indexing.model.ExperimentalIndices.Commits
import ai.grazie.code.indexing.model.ExperimentalIndices.Raptor
import ai.grazie.code.indexing.model.ProductionIndices.CodeBlocks
import ai.grazie.code.indexing.model.ProductionIndices.Files
import ai.grazie.code.indexing.model.ProductionIndices.Symbols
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

// Writes the old object format ({"name": "<qualified name>"}) but reads both it and the plain id string.
public object IndexAliasSerializer : KSerializer<IndexAlias> {
    /**
     * Maps an alias to its lowercased id as a plain string and back through the id lookup; here it
     * only supplies the descriptor.
     */
    private object StringSerializer : StringValueClassSerializer<IndexAlias>(
        name = "IndexAlias",
        decoder = {
            createFromTypeString(it)
        },
        encoder = { indexAlias ->
            indexAlias.id.lowercase()
        }
    )

    /**
     * The descriptor is borrowed from the string serializer, so it describes a string-shaped
     * value.
     */
    override val descriptor: SerialDescriptor = StringSerializer.descriptor

    override fun serialize(encoder: Encoder, value: IndexAlias) {
        (encoder as JsonEncoder).encodeJsonElement(value.oldFormatJsonObject())
    }

    override fun deserialize(decoder: Decoder): IndexAlias {
        val element = (decoder as JsonDecoder).decodeJsonElement()

        return when {
            // A bare string such as "raptor" is matched exactly against the ids, so "Raptor" falls
            // back to CodeBlocks.
            element is JsonPrimitive && element.isString -> {
                createFromTypeString(element.content)
            }

            element is JsonObject && element.containsKey("name") -> {
                // For example, {"name":
                // "ai.grazie.code.indexing.model.ExperimentalIndices.Raptor"} yields Raptor; a
                // JSON null name has content "null" and falls back to CodeBlocks.
                createFromTypeName(element["name"]?.jsonPrimitive?.content ?: "")
            }

            else -> {
                IndexAlias.logger.warning {
                    "Unknown index alias format: $element ${element::class.simpleName}"
                }
                // Numbers, arrays, null and objects without a name key all end here.
                ProductionIndices.CodeBlocks
            }
        }
    }

    @Deprecated("Will be removed when all clients are updated")
    // for now - keep for retrocompatibility
    private fun createFromTypeName(typeName: String): IndexAlias = when (typeName) {
        "ai.grazie.code.indexing.model.ProductionIndices.Files" -> Files

        "ai.grazie.code.indexing.model.ExperimentalIndices.Commits" -> Commits
        "ai.grazie.code.indexing.model.ProductionIndices.CodeBlocks" -> CodeBlocks
        "ai.grazie.code.indexing.model.ExperimentalIndices.Raptor" -> Raptor
        "ai.grazie.code.indexing.model.ProductionIndices.Symbols" -> Symbols

        else -> {
            IndexAlias.logger.warning { "Unknown index alias when createFromTypeName: $typeName" }
            CodeBlocks
        }
    }

    /**
     * Matching is case-sensitive against each alias's id property, the same strings that the
     * string serializer's encoder lowercases.
     */
    private fun createFromTypeString(typeName: String): IndexAlias =
        when (typeName) {
            CodeBlocks.id -> CodeBlocks
            Symbols.id -> Symbols
            Files.id -> Files
            Raptor.id -> Raptor
            Commits.id -> Commits
            else -> {
                IndexAlias.logger.warning { "Unknown index alias: $typeName" }
                CodeBlocks
            }
        }

    private fun IndexAlias.oldFormatJsonObject(): JsonObject {
        val indexName = when (this) {
            is CodeBlocks -> "ProductionIndices.CodeBlocks"
            is Files -> "ProductionIndices.Files"
            is Symbols -> "ProductionIndices.Symbols"
            is Raptor -> "ExperimentalIndices.Raptor"
            is Commits -> "ExperimentalIndices.Commits"
        }
        // Files becomes {"name": "ai.grazie.code.indexing.model.ProductionIndices.Files"}, which
        // createFromTypeName maps back to Files.
        return JsonObject(mapOf("name" to JsonPrimitive("ai.grazie.code.indexing.model.$indexName")))
    }
}
