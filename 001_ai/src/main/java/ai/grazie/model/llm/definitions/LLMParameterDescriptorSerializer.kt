/*
 * Writes each parameter descriptor as one JSON string, its key, and reads it back by looking that
 * key up among the known descriptors.
 */
package ai.grazie.model.llm.definitions

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Writes a parameter descriptor as its key; a key no current descriptor has is read as [LLMParameterDescriptor.Unknown].
 */
public class LLMParameterDescriptorSerializer : KSerializer<LLMParameterDescriptor> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("ai.grazie.model.llm.definitions.LLMParameterDescriptor", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: LLMParameterDescriptor): Unit = encoder.encodeString(value.key)

    @Suppress("DEPRECATION")
    override fun deserialize(decoder: Decoder): LLMParameterDescriptor {
        val key = decoder.decodeString()
        // Searches all known descriptors in their order, so if two shared a key the first would
        // win; a key that matches none gives Unknown instead of an exception.
        return LLMParameterDescriptor.all.firstOrNull { it.key == key } ?: LLMParameterDescriptor.Unknown
    }
}
