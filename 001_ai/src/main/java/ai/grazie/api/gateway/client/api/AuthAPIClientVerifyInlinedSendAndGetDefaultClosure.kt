package ai.grazie.api.gateway.client.api

import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.cloud.withTimeout
import ai.grazie.client.common.model.HTTPResponse
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.API

// Sends a request to the endpoint of the given API, applying that endpoint's timeout.
class AuthAPIClientVerifyInlinedSendAndGetDefaultClosure(
    private val api: API,
    private val options: RequestOptions,
) : suspend (SuspendableCloudClient) -> HTTPResponse {
    /**
     * The options passed in are stored and only adjusted through withTimeout at send time, so
     * every invocation uses the same base options with this api's timeout.
     */
    override suspend fun invoke(client: SuspendableCloudClient): HTTPResponse =
        client.httpClient.send(client.url(api), options.withTimeout(api))
}
