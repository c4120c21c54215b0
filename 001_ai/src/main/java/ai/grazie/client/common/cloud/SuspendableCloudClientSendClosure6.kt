package ai.grazie.client.common.cloud

import ai.grazie.client.common.model.HTTPResponse
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.API

/**
 * Sends a request to the provided [api], using the HTTP client of the given [SuspendableCloudClient].
 *
 * The [content] bytes are attached, as-is, as the request body.
 *
 * @param api The API endpoint to send the request to
 * @param content A byte array to send as the request body
 * @param options The input options for this HTTP request
 */
internal class SuspendableCloudClientSendClosure6(
    private val api: API,
    private val content: ByteArray,
    private val options: RequestOptions,
) : suspend (SuspendableCloudClient) -> HTTPResponse {
    /**
     * The array is passed by reference and not copied, so changing it after construction but
     * before invoke changes what is sent. The timeout is derived from api through withTimeout.
     */
    override suspend fun invoke(client: SuspendableCloudClient): HTTPResponse =
        client.httpClient.send(client.url(api), content, options.withTimeout(api))
}
