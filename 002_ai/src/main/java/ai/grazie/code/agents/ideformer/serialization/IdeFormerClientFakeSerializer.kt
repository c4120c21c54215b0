/*
 * Lets a value that holds an IdeFormerClient be serialized without writing the client: serialize
 * makes no calls on the encoder, and deserialize always throws.
 */
package ai.grazie.code.agents.ideformer.serialization

import ai.grazie.code.agents.ideformer.connection.IdeFormerClient
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * A fake serializer for the [IdeFormerClient] class.
 */
public object IdeFormerClientFakeSerializer : KSerializer<IdeFormerClient> {
    /**
     * No elements are declared, which matches serialize writing nothing.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("AIAgentsEnvironmentMessage")

    /**
     * The client reference is dropped; the encoder receives no calls at all.
     */
    override fun serialize(encoder: Encoder, value: IdeFormerClient) {
        // Do nothing! The value is not written at all.
    }

    /**
     * Always throws, so the client can never be rebuilt from encoded data.
     */
    override fun deserialize(decoder: Decoder): IdeFormerClient {
        throw UnsupportedOperationException("Deserialization is not supported!")
    }
}
