package ai.grazie.model.llm.chat.function

import ai.grazie.utils.json.JSONObject
import ai.grazie.utils.json.schema.WithSchema
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Which function the model should call: as it decides ("auto"), none, or the one [Named].
 */
@Serializable
public sealed class LLMFunctionCall {
    /**
     * Serialized with type "default"; equality goes by value, so Default("auto") equals Auto.
     */
    @Serializable
    @SerialName("default")
    public data class Default(val value: String) : LLMFunctionCall() {
        public companion object {
            public val Auto: Default = Default("auto")
            public val None: Default = Default("none")
        }
    }

    @Serializable
    @SerialName("named")
    public data class Named(val functionName: String) : LLMFunctionCall()
}

/**
 * The parameters of a function as a JSON schema; written as the schema object itself.
 */
public data class LLMFunctionParameters(val schema: JSONObject) {
    /**
     * Wraps the schema of [dto] as a JSON object.
     */
    public constructor(dto: WithSchema) : this(JSONObject(dto.schema))

    public object FunctionParametersSerializer : KSerializer<LLMFunctionParameters> {
        // Shares the JSONObject descriptor, so the schema is written inline with no wrapper
        // object.
        override val descriptor: SerialDescriptor = JSONObject.Serializer.descriptor

        override fun serialize(encoder: Encoder, value: LLMFunctionParameters): Unit = JSONObject.Serializer.serialize(encoder, value.schema)

        override fun deserialize(decoder: Decoder): LLMFunctionParameters = LLMFunctionParameters(JSONObject.Serializer.deserialize(decoder))
    }
}

/**
 * Collects the functions offered to the model.
 */
public class LLMFunctionsBuilder {
    private val functions = mutableListOf<LLMFunction>()

    public fun function(builder: LLMFunction.Builder.() -> Unit) {
        // Each function is built when added, so builder errors surface at this call.
        functions.add(LLMFunction.Builder().apply(builder).build())
    }

    /**
     * A copy, so functions added later do not change a list already built.
     */
    public fun build(): List<LLMFunction> = functions.toList()
}
