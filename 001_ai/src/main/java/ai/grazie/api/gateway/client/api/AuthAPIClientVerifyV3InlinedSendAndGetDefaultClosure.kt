package ai.grazie.api.gateway.client.api

import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.cloud.withTimeout
import ai.grazie.client.common.model.HTTPResponse
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.API

// Sends a request to the endpoint of the given API, applying that endpoint's timeout.
class AuthAPIClientVerifyV3InlinedSendAndGetDefaultClosure(
    private val api: API,
    private val options: RequestOptions,
) : suspend (SuspendableCloudClient) -> HTTPResponse {
    /**
     * Each invocation sends exactly one request through the client's httpClient; failures from
     * send propagate to the caller unchanged.
     */
    override suspend fun invoke(client: SuspendableCloudClient): HTTPResponse =
        client.httpClient.send(client.url(api), options.withTimeout(api))
}
