/*
 * Encodes an LLMConfig through the serializer of its concrete runtime class, found by reflection,
 * so the output carries that class's own fields. It only encodes: decoding always throws.
 */
package ai.grazie.code.agents.ideformer.serialization

import ai.grazie.code.agents.ideformer.model.llm.LLMConfig
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.serializer

/**
 * A custom serializer for the [LLMConfig] interface.
 */
public object LLMConfigSerializer : KSerializer<LLMConfig> {
    /**
     * The descriptor declares no elements; the delegated serializer decides the real output shape.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("LLMConfigSerializer")

    @OptIn(InternalSerializationApi::class)
    override fun serialize(encoder: Encoder, value: LLMConfig) {
        // The lookup returns a serializer typed for the runtime class. The cast lets it take the
        // LLMConfig-typed value, which is an instance of that same class.
        @Suppress("UNCHECKED_CAST")
        (value::class.serializer() as KSerializer<LLMConfig>).serialize(
            encoder,
            value
        )
    }

    /**
     * Always throws UnsupportedOperationException, so this serializer is encode-only.
     */
    override fun deserialize(decoder: Decoder): LLMConfig {
        throw UnsupportedOperationException("Deserialization is not supported!")
    }
}
