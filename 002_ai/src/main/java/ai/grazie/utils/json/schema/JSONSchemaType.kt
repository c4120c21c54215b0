/*
 * Describes a small JSON Schema as a sealed kotlinx.serialization hierarchy, where each subtype's
 * SerialName is written as its class discriminator value. An object schema is filled by calling
 * string or integer on it, which store the property and, unless optional, append its name to
 * required.
 */
package ai.grazie.utils.json.schema

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface JSONSchemaType {

    val description: String?

    companion object;

    @SerialName("string")
    @Serializable
    class JSONStringType(
        @EncodeDefault(EncodeDefault.Mode.NEVER)
        override val description: String?,
    ) : JSONSchemaType {

        companion object;
    }

    @SerialName("integer")
    @Serializable
    class JSONIntegerType(
        @EncodeDefault(EncodeDefault.Mode.NEVER)
        override val description: String?,
    ) : JSONSchemaType {

        companion object;
    }

    @SerialName("object")
    @Serializable
    class JSONObjectType(
        @EncodeDefault(EncodeDefault.Mode.NEVER)
        override val description: String? = null,
        val properties: MutableMap<String, JSONSchemaType>,
        // Names of properties that are not optional; omitted from output while empty
        @EncodeDefault(EncodeDefault.Mode.NEVER)
        val required: MutableList<String> = mutableListOf(),
    ) : JSONSchemaType {

        /**
         * Repeating a name replaces the stored type but appends the name to required again, so
         * string("id") twice yields required ["id", "id"]; a later optional call leaves an earlier
         * required entry in place.
         */
        fun string(name: String, description: String? = null, optional: Boolean = false) {
            properties[name] = JSONStringType(description)
            if (!optional) required.add(name)
        }

        /**
         * Same bookkeeping as string, storing an integer schema instead.
         */
        fun integer(name: String, description: String? = null, optional: Boolean = false) {
            properties[name] = JSONIntegerType(description)
            if (!optional) required.add(name)
        }

        companion object;
    }
}
