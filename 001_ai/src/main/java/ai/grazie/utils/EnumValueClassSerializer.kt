package ai.grazie.utils

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializes an enum as the string [toString] gives; [fromName] maps a read string back (and may fall back
 * to a default for unknown names).
 */
public abstract class EnumValueClassSerializer<T : Enum<T>>(
    name: String,
    public val values: Array<T>,
    private val fromName: (String) -> T,
    private val toString: (T) -> String,
) : KSerializer<T> {
    /**
     * A STRING primitive descriptor, so formats such as JSON write the enum as a bare string. The
     * name must be unique among serial names.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(name, PrimitiveKind.STRING)

    /**
     * Whatever toString yields is what gets stored, so its output must stay stable across
     * releases.
     */
    override fun serialize(encoder: Encoder, value: T): Unit = encoder.encodeString(toString(value))

    /**
     * What happens for an unknown name depends on fromName: it either throws or falls back to a
     * default.
     */
    override fun deserialize(decoder: Decoder): T = fromName(decoder.decodeString())
}
