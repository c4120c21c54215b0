/*
 * Maps each supported language to its two-letter code and back. The custom serializer writes a
 * language as that bare code string and reads it through byIso, so an unlisted code decodes to
 * UNKNOWN instead of failing.
 */
package ai.grazie.nlp.langs

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * A natural language, written as its ISO 639-1 code [iso], e.g. "en".
 */
@SafeJsExport
@Serializable(with = Language.Serializer::class)
public enum class Language(public val iso: String) {
    ENGLISH("en"), GERMAN("de"), RUSSIAN("ru"), UKRAINIAN("uk"), FRENCH("fr"), SPANISH("es"), ITALIAN("it"),
    /**
     * UNKNOWN has an empty code, so it serializes as an empty string. byIso skips it when matching
     * and returns it only as the fallback.
     */
    PORTUGUESE("pt"), DUTCH("nl"), POLISH("pl"), CZECH("cs"), CHINESE("zh"), JAPANESE("ja"), KOREAN("ko"), UNKNOWN("");

    public object Serializer : KSerializer<Language> {
        override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("ai.grazie.nlp.langs.Language", PrimitiveKind.STRING)

        override fun serialize(encoder: Encoder, value: Language): Unit = encoder.encodeString(value.iso)

        /**
         * The code is lowercased before matching, so for example "DE" reads as GERMAN.
         */
        override fun deserialize(decoder: Decoder): Language = byIso(decoder.decodeString())
    }

    public companion object {
        /** The language of code [iso]; UNKNOWN for a code not listed here. */
        public fun byIso(iso: String): Language = entries.firstOrNull { it.iso == iso.lowercase() && it != UNKNOWN } ?: UNKNOWN
    }
}
