package ai.grazie.utils.json

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

/**
 * JSON reading and writing over a configured [Json]; [Default] ignores unknown keys and writes defaults.
 */
public open class JSON(public val json: Json) {
    public fun <T> parse(deserializer: DeserializationStrategy<T>, string: String): T = json.decodeFromString(deserializer, string)

    public inline fun <reified T> parse(string: String): T = parse(serializer<T>(), string)

    /** Reads [string], or returns null when it is not valid for [deserializer]. */
    public fun <T> parseOrNull(deserializer: DeserializationStrategy<T>, string: String): T? =
        try {
            parse(deserializer, string)
        } catch (e: IllegalArgumentException) {
            // SerializationException extends IllegalArgumentException, so malformed or mismatching
            // input lands here. Other exceptions still propagate.
            null
        }

    public fun <T> string(serializer: SerializationStrategy<T>, value: T): String = json.encodeToString(serializer, value)

    /**
     * The bytes are the UTF-8 encoding of the JSON text.
     */
    public fun <T> bytes(serializer: SerializationStrategy<T>, value: T): ByteArray = string(serializer, value).encodeToByteArray()

    public inline fun <reified T> string(value: T): String = string(serializer<T>(), value)

    public companion object Default : JSON(Json {
        ignoreUnknownKeys = true
        // Properties at their default values are still written, so readers with other defaults see
        // the writer's values.
        encodeDefaults = true
        // Attributes are maps keyed by their (structured) keys
        allowStructuredMapKeys = true
    })
}
