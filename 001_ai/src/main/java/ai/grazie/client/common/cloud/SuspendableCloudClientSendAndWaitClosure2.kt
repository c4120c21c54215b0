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
internal class SuspendableCloudClientSendAndWaitClosure2(
    private val api: API,
    private val options: RequestOptions,
) : suspend (SuspendableCloudClient) -> HTTPResponse {
    /**
     * Makes the same call as the other bodiless closures: a URL from the supplied client plus
     * options carrying the api-specific timeout. No request body is attached.
     */
    override suspend fun invoke(client: SuspendableCloudClient): HTTPResponse =
        client.httpClient.send(client.url(api), options.withTimeout(api))
}
