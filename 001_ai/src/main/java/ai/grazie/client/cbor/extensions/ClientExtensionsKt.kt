/*
 * Sends a body encoded as a JSON string and decodes the response bytes as CBOR into the result
 * type; both overloads follow this same path.
 */
package ai.grazie.client.cbor.extensions

import ai.grazie.client.common.HTTPClient
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.utils.cbor.CBOR
import ai.grazie.utils.json.JSON
import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer

inline fun <reified I : Any, reified O : Any> HTTPClient.sendAndGet(
    url: String,
    content: I,
    options: RequestOptions = RequestOptions(),
    json: JSON = JSON.Default,
    cbor: CBOR = CBOR.Default
): O =
    cbor.parse(
        deserializer = serializer<O>(),
        byteArray = send(
            url = url,
            content = json.string(serializer<I>(), content),
            options = options
        ).bytes!!
    )

/**
 * Takes explicit serializers, for callers without reified types.
 */
fun <I : Any, O : Any> HTTPClient.sendAndGet(
    url: String,
    content: I,
    input: KSerializer<I>,
    output: KSerializer<O>,
    options: RequestOptions = RequestOptions(),
    json: JSON = JSON.Default,
    cbor: CBOR = CBOR.Default
): O =
    cbor.parse(
        deserializer = output,
        byteArray = send(
            url = url,
            content = json.string(input, content),
            options = options
        ).bytes!!
    )
