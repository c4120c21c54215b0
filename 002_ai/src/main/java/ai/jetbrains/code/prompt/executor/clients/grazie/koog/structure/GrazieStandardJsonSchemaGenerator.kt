/*
 * Builds a JSON schema object from a kotlinx.serialization descriptor with one recursive function
 * that switches on the descriptor's kind. A description comes from the argument when one is given,
 * which for properties is their own LLMDescription; otherwise it comes from the descriptor's
 * LLMDescription annotation. A polymorphic kind becomes anyOf over its variants. Each variant is
 * written as an object with the Json configuration's class discriminator as a required property,
 * fixed to the variant's serial name.
 */
package ai.jetbrains.code.prompt.executor.clients.grazie.koog.structure

import ai.solromex.agents.core.tools.annotations.LLMDescription
import ai.solromex.prompt.structure.json.JsonSchemaGenerator
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.elementDescriptors
import kotlinx.serialization.descriptors.elementNames
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Writes the standard JSON schema of a serializable structure: objects with their properties
 * (required unless they have a default), lists, maps, enums and sealed hierarchies, whose
 * variants are told apart by the class discriminator of the given [Json]. [LLMDescription]
 * texts of classes and properties become the schema's descriptions.
 */
@OptIn(ExperimentalSerializationApi::class)
object GrazieStandardJsonSchemaGenerator : JsonSchemaGenerator {
    override fun generate(json: Json, name: String, descriptor: SerialDescriptor): JsonObject = schema(json, descriptor, null)

    private fun schema(json: Json, descriptor: SerialDescriptor, description: String?, discriminator: String? = null): JsonObject {
        // A property's own description takes precedence over the description on its type's class.
        // trimIndent removes the common indentation of multi-line texts.
        val text = description ?: descriptor.annotations.filterIsInstance<LLMDescription>().firstOrNull()?.description?.trimIndent()
        return buildJsonObject {
            when (val kind = descriptor.kind) {
                PrimitiveKind.STRING, PrimitiveKind.CHAR -> put("type", "string")
                PrimitiveKind.BOOLEAN -> put("type", "boolean")
                // All integer kinds map to integer and both floating kinds to number. Any kind not
                // matched here, such as a class or an object, falls to the object branch.
                PrimitiveKind.BYTE, PrimitiveKind.SHORT, PrimitiveKind.INT, PrimitiveKind.LONG -> put("type", "integer")
                PrimitiveKind.FLOAT, PrimitiveKind.DOUBLE -> put("type", "number")
                SerialKind.ENUM -> {
                    put("type", "string")
                    // Enum values are listed by their serial names, so an enum with entries A and
                    // B gives ["A","B"].
                    putJsonArray("enum") { descriptor.elementNames.forEach { add(JsonPrimitive(it)) } }
                }
                StructureKind.LIST -> {
                    put("type", "array")
                    // Element 0 of a list descriptor is the item type.
                    put("items", schema(json, descriptor.getElementDescriptor(0), null))
                }
                StructureKind.MAP -> {
                    put("type", "object")
                    // Element 1 of a map descriptor is the value type. Keys become JSON property
                    // names, so only the values get a schema.
                    put("additionalProperties", schema(json, descriptor.getElementDescriptor(1), null))
                }
                is PolymorphicKind -> {
                    // For a sealed hierarchy, element 1 of the descriptor holds one element per
                    // variant.
                    val variants = descriptor.getElementDescriptor(1).elementDescriptors
                    // Each variant receives the discriminator name, which adds the tag property to
                    // that variant's object.
                    put("anyOf", JsonArray(variants.map { schema(json, it, null, json.configuration.classDiscriminator) }))
                }
                else -> {
                    put("type", "object")
                    putJsonObject("properties") {
                        // Only variants reached through a polymorphic type get the tag: a string
                        // property whose enum holds just this variant's serial name.
                        if (discriminator != null) {
                            putJsonObject(discriminator) {
                                put("type", "string")
                                putJsonArray("enum") { add(JsonPrimitive(descriptor.serialName)) }
                            }
                        }
                        for (i in 0 until descriptor.elementsCount) {
                            val about = descriptor.getElementAnnotations(i).filterIsInstance<LLMDescription>().firstOrNull()?.description?.trimIndent()
                            put(descriptor.getElementName(i), schema(json, descriptor.getElementDescriptor(i), about))
                        }
                    }
                    // A property is required unless the descriptor marks it optional, which the
                    // serialization plugin does for properties with a default value. When a
                    // discriminator is present it is listed first.
                    putJsonArray("required") {
                        if (discriminator != null) add(JsonPrimitive(discriminator))
                        for (i in 0 until descriptor.elementsCount) {
                            if (!descriptor.isElementOptional(i)) add(JsonPrimitive(descriptor.getElementName(i)))
                        }
                    }
                    // Rejects any property not listed in properties.
                    put("additionalProperties", false)
                }
            }
            // The description is added after the keys of whichever kind was written.
            if (text != null) put("description", text)
        }
    }
}
