/*
 * Wraps a MIME string as a serializable media type, with ready-made constants for text, image and
 * application formats. Equality and hashing use only mime, so a decoded ContentType("image/png")
 * equals Image.PNG even though it is a new instance.
 */
package ai.grazie.model.cloud

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * A media type, written as its MIME string, e.g. "image/png".
 */
@Serializable(with = ContentType.Serializer::class)
public open class ContentType(public val mime: String) {
    /**
     * The class is open, so this comparison also makes subclasses such as Text equal to any
     * ContentType with the same mime; for example, ContentType("text/plain") == Text is true.
     */
    override fun equals(other: Any?): Boolean = other is ContentType && mime == other.mime

    override fun hashCode(): Int = mime.hashCode()

    override fun toString(): String = mime

    public object Text : ContentType("text/plain")

    public object Image {
        public val JPEG: ContentType = ContentType("image/jpeg")
        public val PNG: ContentType = ContentType("image/png")
        public val GIF: ContentType = ContentType("image/gif")
        public val WebP: ContentType = ContentType("image/webp")
    }

    public object Application {
        public val Json: ContentType = ContentType("application/json")
        public val Zip: ContentType = ContentType("application/zip")
    }

    public object Serializer : KSerializer<ContentType> {
        override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("ai.grazie.model.cloud.ContentType", PrimitiveKind.STRING)

        override fun serialize(encoder: Encoder, value: ContentType): Unit = encoder.encodeString(value.mime)

        /**
         * Decoding always builds a plain ContentType and never the Text object, so callers must
         * compare with == rather than by identity or an is check.
         */
        override fun deserialize(decoder: Decoder): ContentType = ContentType(decoder.decodeString())
    }
}
