package ai.grazie.client.common.cloud

import ai.grazie.client.common.model.HTTPResponse
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.API

/**
 * Sends a request without a body to the provided [api], using the HTTP client of the given [SuspendableCloudClient].
 *
 * @param api The API endpoint to send the request to
 * @param options The input options for this HTTP request
 */
internal class SuspendableCloudClientSendClosure4(
    private val api: API,
    private val options: RequestOptions,
) : suspend (SuspendableCloudClient) -> HTTPResponse {
    /**
     * Picks the send overload with no body argument. The timeout still comes from
     * withTimeout(api), so it follows the endpoint just as the body-carrying variants do.
     */
    override suspend fun invoke(client: SuspendableCloudClient): HTTPResponse =
        client.httpClient.send(client.url(api), options.withTimeout(api))
}
