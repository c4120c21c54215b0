package ai.grazie.client.common.cloud

import ai.grazie.client.common.model.HTTPResponse
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.TypedApi

/** Performs a GET request for the given typed API on the receiving client, with the API's timeout applied */
internal class SuspendableCloudClientGetResponseClosure(
    private val api: TypedApi<*, *>,
    private val options: RequestOptions
) : suspend (SuspendableCloudClient) -> HTTPResponse {
    /**
     * The URL is resolved on the client passed in, not at construction, so one closure can be
     * reused across clients; the timeout comes from this typed API.
     */
    override suspend fun invoke(client: SuspendableCloudClient): HTTPResponse =
        client.httpClient.get(client.url(api), withTimeout(options, api))
}
