package ai.grazie.client.common.cloud

import ai.grazie.client.common.model.HTTPResponse
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.API

/**
 * Sends a request to the provided [api], using the HTTP client of the given [SuspendableCloudClient].
 *
 * The [content] text, encoded to bytes, is attached as the request body.
 *
 * @param api The API endpoint to send the request to
 * @param content A string of text to send as the request body
 * @param options The input options for this HTTP request
 */
internal class SuspendableCloudClientSendClosure2(
    private val api: API,
    private val content: String,
    private val options: RequestOptions,
) : suspend (SuspendableCloudClient) -> HTTPResponse {
    /**
     * Runs only once a client is supplied, so the URL is resolved against that client at call
     * time. encodeToByteArray uses UTF-8, so an empty string sends an empty body rather than none.
     */
    override suspend fun invoke(client: SuspendableCloudClient): HTTPResponse =
        client.httpClient.send(client.url(api), content.encodeToByteArray(), options.withTimeout(api))
}
