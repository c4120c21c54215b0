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
class SuspendableCloudClientSendAndGetClosure6(
    private val api: API,
    private val options: RequestOptions,
) : suspend (SuspendableCloudClient) -> HTTPResponse {
    /**
     * Takes no content, so it uses the bodiless send overload. The timeout is still set per
     * endpoint by withTimeout(api), so the same api always gets the same timeout.
     */
    override suspend fun invoke(client: SuspendableCloudClient): HTTPResponse =
        client.httpClient.send(client.url(api), options.withTimeout(api))
}
