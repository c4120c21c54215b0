package ai.solromex.prompt.structure.json

import ai.solromex.prompt.params.LLMParams
import ai.solromex.prompt.structure.StructuredData
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

/**
 * A structure given as JSON: read with [json] by [serializer], described by a JSON schema.
 */
public class JsonStructuredData<TStructure>(
    id: String,
    private val serializer: KSerializer<TStructure>,
    private val json: Json,
    schema: LLMParams.Schema.JSON,
) : StructuredData<TStructure, LLMParams.Schema.JSON>(id, schema) {
    /**
     * kotlinx.serialization reports bad input as SerializationException, a subclass of
     * IllegalArgumentException. StructuredData.parse promises that type, and StructureFixingParser
     * catches it.
     */
    override fun parse(text: String): TStructure = json.decodeFromString(serializer, text)

    /**
     * The schema is generated with the same Json that parse decodes with, so the names in the
     * schema match the ones parse expects. A class without a simple name, such as an anonymous
     * one, gets the id "structure".
     */
    public companion object {
        /** The JSON settings structures start from: unknown keys are ignored. */
        public val defaultJson: Json = Json { ignoreUnknownKeys = true }

        /** The structure [id] of [serializer], with the schema [schemaGenerator] makes of it. */
        public fun <TStructure> createJsonStructure(
            id: String,
            serializer: KSerializer<TStructure>,
            json: Json = defaultJson,
            schemaGenerator: JsonSchemaGenerator,
        ): JsonStructuredData<TStructure> = JsonStructuredData(
            id, serializer, json, LLMParams.Schema.JSON(id, schemaGenerator.generate(json, id, serializer.descriptor)),
        )

        /** The structure of [TStructure], named after its class. */
        public inline fun <reified TStructure> createJsonStructure(
            json: Json = defaultJson,
            schemaGenerator: JsonSchemaGenerator,
        ): JsonStructuredData<TStructure> =
            createJsonStructure(TStructure::class.simpleName ?: "structure", serializer<TStructure>(), json, schemaGenerator)
    }
}

/**
 * Makes the JSON schema named [name] of the values [descriptor] describes, as [json] writes them.
 */
public interface JsonSchemaGenerator {
    public fun generate(json: Json, name: String, descriptor: SerialDescriptor): JsonObject
}
