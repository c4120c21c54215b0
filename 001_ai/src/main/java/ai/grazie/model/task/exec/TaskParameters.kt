package ai.grazie.model.task.exec

import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.attributes.AttributesBuilder
import ai.grazie.utils.data.DataHolder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull

/**
 * The parameters of a task call, as typed [attributes]; written as one JSON object of parameter name to value.
 */
@kotlinx.serialization.Serializable(with = TaskParameters.Serializer::class)
public abstract class TaskParameters {
    public abstract val attributes: Attributes

    /**
     * Delegates to the attributes, so parameters print the same when their attributes do.
     */
    override fun toString(): String = attributes.toString()

    /** Fills parameters by their descriptors. */
    public class Builder {
        private val attributes = AttributesBuilder()

        /** Adds [value] under the key of [descriptor]; a null value is left out. */
        public fun <K : Attributes.Key, V : Attributes.Value, T> add(descriptor: AttributeDescriptor<K, V, T>, value: T?) {
            attributes.add(descriptor, value)
        }

        public fun build(): TaskParameters = Plain(attributes.build())
    }

    /**
     * The only implementation here; it is not a data class, so it compares by identity.
     */
    private class Plain(override val attributes: Attributes) : TaskParameters()

    public object Serializer : KSerializer<TaskParameters> {
        /**
         * Described as a JSON object, so only JSON formats can carry these parameters.
         */
        override val descriptor: SerialDescriptor = JsonObject.serializer().descriptor

        /**
         * Casts to JsonEncoder, so a non-JSON format throws ClassCastException.
         */
        override fun serialize(encoder: Encoder, value: TaskParameters) {
            (encoder as JsonEncoder).encodeJsonElement(value.toJsonObject())
        }

        /**
         * Input that is not a JSON object, e.g. an array, throws ClassCastException rather than a
         * serialization error.
         */
        override fun deserialize(decoder: Decoder): TaskParameters =
            fromJsonObject((decoder as JsonDecoder).decodeJsonElement() as JsonObject)
    }

    public companion object {
        /**
         * Runs the block on a fresh builder, so separate calls share nothing.
         */
        public fun build(builder: Builder.() -> Unit): TaskParameters = Builder().apply(builder).build()

        /** Parameters read back from their JSON object; numbers, booleans, strings and nested JSON keep their kind. */
        public fun fromJsonObject(obj: JsonObject): TaskParameters = Plain(Attributes.build {
            // Each JSON member name becomes the attribute name exactly as written.
            for ((name, element) in obj) {
                when {
                    // A JSON null drops the parameter, so null and absent read back the same.
                    element is JsonNull -> Unit
                    // Objects and arrays are kept as their JSON text.
                    element !is JsonPrimitive -> json(name, element.toString())
                    // Quoted values stay text even when they look like numbers, e.g. "5".
                    element.isString -> text(name, element.content)
                    // Booleans are checked before numbers, so true and false never become numbers.
                    element.booleanOrNull != null -> put(Attributes.Key.Bool(name), Attributes.Value.Bool(element.booleanOrNull!!))
                    // Whole numbers that fit a Long become Long, e.g. 3; values like 3.0, 3.5 or
                    // 1e30 fall through to Double.
                    element.longOrNull != null -> put(Attributes.Key.Long(name), Attributes.Value.Long(element.longOrNull!!))
                    else -> put(Attributes.Key.Double(name), Attributes.Value.Double(element.doubleOrNull!!))
                }
            }
        })
    }
}

/** These parameters as one JSON object of parameter name to value; JSON attributes are inlined. */
public fun TaskParameters.toJsonObject(): JsonObject = JsonObject(attributes.associate { (key, value) ->
    key.fqdn to when (value) {
        is Attributes.Value.Text -> JsonPrimitive(value.value)
        is Attributes.Value.Long -> JsonPrimitive(value.value)
        is Attributes.Value.Double -> JsonPrimitive(value.value)
        is Attributes.Value.Bool -> JsonPrimitive(value.value)
        is Attributes.Value.Json -> Json.parseToJsonElement(value.value)
        is Attributes.Value.Bytes -> JsonPrimitive(value.display)
    }
})

/** These parameters as a [DataHolder] of the same JSON object. */
public fun TaskParameters.toDataHolder(): DataHolder = DataHolder(toJsonObject())
