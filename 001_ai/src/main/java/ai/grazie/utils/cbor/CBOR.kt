/*
 * Wraps a kotlinx Cbor instance so callers encode to and decode from byte arrays with an explicit
 * serializer. The companion Default is itself a CBOR, so CBOR.parse works without building an
 * instance.
 */
package ai.grazie.utils.cbor

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.cbor.Cbor

/**
 * CBOR reading and writing; [Default] ignores unknown keys.
 */
@OptIn(ExperimentalSerializationApi::class)
public open class CBOR(public val cbor: Cbor) {
    public fun <T> parse(deserializer: DeserializationStrategy<T>, byteArray: ByteArray): T = cbor.decodeFromByteArray(deserializer, byteArray)

    public fun <T> bytes(serializer: SerializationStrategy<T>, value: T): ByteArray = cbor.encodeToByteArray(serializer, value)

    public companion object Default : CBOR(Cbor { ignoreUnknownKeys = true })
}
