package ai.grazie.client.common.cloud

import ai.grazie.client.common.model.HTTPResponse
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.API
import ai.grazie.utils.json.JSON
import kotlinx.serialization.KSerializer

/**
 * Sends a request to the provided [api], using the HTTP client of the given [SuspendableCloudClient].
 *
 * The [content], serialized with [input] by the given [json], is attached as the request body.
 *
 * @param api The API endpoint to send the request to
 * @param json The JSON instance used for the serialization
 * @param input The serializer for the [content]
 * @param content The object to serialize and send as the request body
 * @param options The input options for this HTTP request
 */
internal class SuspendableCloudClientSendAndGetClosure2<I>(
    private val api: API,
    private val json: JSON,
    private val input: KSerializer<I>,
    private val content: I,
    private val options: RequestOptions,
) : suspend (SuspendableCloudClient) -> HTTPResponse {
    /**
     * Serialization happens inside invoke, not in the constructor, so a serializer failure
     * surfaces when the closure runs against a client. Any exception from json.bytes propagates
     * before a request is sent.
     */
    override suspend fun invoke(client: SuspendableCloudClient): HTTPResponse =
        client.httpClient.send(client.url(api), json.bytes(input, content), options.withTimeout(api))
}
