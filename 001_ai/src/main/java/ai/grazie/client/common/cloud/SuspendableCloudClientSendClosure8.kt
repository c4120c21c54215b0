package ai.grazie.client.common.cloud

import ai.grazie.client.common.model.HTTPResponse
import ai.grazie.client.common.model.Multipart
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.API

/**
 * Sends a request to the provided [api], using the HTTP client of the given [SuspendableCloudClient].
 *
 * The [content] multipart form is attached, as-is, as the request body.
 *
 * @param api The API endpoint to send the request to
 * @param content A multipart form to send as the request body
 * @param options The input options for this HTTP request
 */
internal class SuspendableCloudClientSendClosure8(
    private val api: API,
    private val content: Multipart,
    private val options: RequestOptions,
) : suspend (SuspendableCloudClient) -> HTTPResponse {
    /**
     * The multipart form goes to the overload that takes a Multipart, so the HTTP client builds
     * the body. The closure only holds the form until invoke, and the timeout still follows api.
     */
    override suspend fun invoke(client: SuspendableCloudClient): HTTPResponse =
        client.httpClient.send(client.url(api), content, options.withTimeout(api))
}
