/*
 * Extension functions on HTTPClient that encode a request body to a JSON string, pass it to send,
 * and either drop the response or decode its content. The reified variants get serializers from
 * the type arguments, and the others take explicit KSerializer arguments.
 */
package ai.grazie.client.common.extensions

import ai.grazie.client.common.HTTPClient
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.utils.json.JSON
import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer

inline fun <reified I : Any> HTTPClient.sendAndWait(
    url: String,
    content: I,
    options: RequestOptions = RequestOptions(),
    json: JSON = JSON.Default
) {
    // The response from send is discarded, so only an exception from send can signal failure.
    send(url, json.string(serializer<I>(), content), options)
}

fun <I : Any> HTTPClient.sendAndWait(
    url: String,
    content: I,
    input: KSerializer<I>,
    options: RequestOptions = RequestOptions(),
    json: JSON = JSON.Default
) {
    send(url, json.string(input, content), options)
}

fun <I : Any, O : Any> HTTPClient.sendAndGet(
    url: String,
    content: I,
    input: KSerializer<I>,
    output: KSerializer<O>,
    options: RequestOptions = RequestOptions(),
    json: JSON = JSON.Default
): O {
    val response = send(url, json.string(input, content), options)
    // The !! throws NullPointerException when the response content is null, so callers must expect
    // a body.
    return json.parse(output, response.content!!)
}

inline fun <reified I : Any, reified O> HTTPClient.sendAndGet(
    url: String,
    content: I,
    options: RequestOptions = RequestOptions(),
    json: JSON = JSON.Default
): O {
    val response = send(url, json.string(serializer<I>(), content), options)
    // O has no Any bound, so serializer<O>() can describe a nullable type, but null content still
    // fails at the !! first.
    return json.parse(serializer<O>(), response.content!!)
}
