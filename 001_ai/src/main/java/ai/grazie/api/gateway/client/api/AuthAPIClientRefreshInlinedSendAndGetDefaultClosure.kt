package ai.grazie.api.gateway.client.api

import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.cloud.withTimeout
import ai.grazie.client.common.model.HTTPResponse
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.API

// Sends a request to the endpoint of the given API, applying that endpoint's timeout.
class AuthAPIClientRefreshInlinedSendAndGetDefaultClosure(
    private val api: API,
    private val options: RequestOptions,
) : suspend (SuspendableCloudClient) -> HTTPResponse {
    /**
     * The timeout comes from the api passed in, not from the client, so options already carrying a
     * timeout get the one withTimeout applies for this api. The url is also resolved per call from
     * the client given.
     */
    override suspend fun invoke(client: SuspendableCloudClient): HTTPResponse =
        client.httpClient.send(client.url(api), options.withTimeout(api))
}
