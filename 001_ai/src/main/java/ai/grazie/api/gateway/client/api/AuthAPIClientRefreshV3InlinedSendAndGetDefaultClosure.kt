package ai.grazie.api.gateway.client.api

import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.cloud.withTimeout
import ai.grazie.client.common.model.HTTPResponse
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.API

// Sends a request to the endpoint of the given API, applying that endpoint's timeout.
class AuthAPIClientRefreshV3InlinedSendAndGetDefaultClosure(
    private val api: API,
    private val options: RequestOptions,
) : suspend (SuspendableCloudClient) -> HTTPResponse {
    /**
     * Both url and timeout are looked up when invoked, so the same closure can be run against
     * different clients; each call sends one request and returns its response.
     */
    override suspend fun invoke(client: SuspendableCloudClient): HTTPResponse =
        client.httpClient.send(client.url(api), options.withTimeout(api))
}
