package ai.grazie.client.common.cloud

import ai.grazie.client.common.model.HTTPResponse
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.API

/** Performs a GET request for the given API on the receiving client, with the API's timeout applied */
internal class SuspendableCloudClientGetClosure2(
    private val api: API,
    private val options: RequestOptions
) : suspend (SuspendableCloudClient) -> HTTPResponse {
    /**
     * The request options are rebuilt for every call through withTimeout, so the API's timeout
     * applies even when the caller's options set none; the client is chosen only at invocation.
     */
    override suspend fun invoke(client: SuspendableCloudClient): HTTPResponse =
        client.httpClient.get(client.url(api), withTimeout(options, api))
}
