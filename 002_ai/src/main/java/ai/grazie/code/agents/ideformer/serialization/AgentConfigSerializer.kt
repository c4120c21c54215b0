/*
 * Writes any IdeFormerAgentConfig by looking up the serializer of its runtime class and delegating
 * to it, so a property typed as the interface is written with the concrete class's own fields.
 * Reading is not possible, because deserialize always throws.
 */
package ai.grazie.code.agents.ideformer.serialization

import ai.grazie.code.agents.ideformer.model.agent.configs.IdeFormerAgentConfig
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.serializer

/**
 * A custom serializer for the [IdeFormerAgentConfig] interface.
 */
public object AgentConfigSerializer : KSerializer<IdeFormerAgentConfig> {
    /**
     * No elements are declared here; the shape written comes entirely from the delegated
     * serializer.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("AgentConfigSerializer")

    @OptIn(InternalSerializationApi::class)
    override fun serialize(encoder: Encoder, value: IdeFormerAgentConfig) {
        // The runtime-class lookup throws if that class has no serializer; the unchecked cast lets
        // the result accept the interface-typed value.
        @Suppress("UNCHECKED_CAST")
        (value::class.serializer() as KSerializer<IdeFormerAgentConfig>).serialize(encoder, value)
    }

    /**
     * Always throws, so any config written through this serializer cannot be decoded with it.
     */
    override fun deserialize(decoder: Decoder): IdeFormerAgentConfig {
        throw UnsupportedOperationException("Deserialization is not supported!")
    }
}
