/*
 * Sends a GecAPI Correct V2 request as JSON through a SuspendableCloudClient and yields the
 * unparsed HTTPResponse, with the endpoint and timeout both taken from the captured API.
 */
package ai.grazie.api.gateway.client.api.gec

import ai.grazie.api.gateway.api.gec.GecAPI
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.cloud.withTimeout
import ai.grazie.client.common.model.HTTPResponse
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.API
import ai.grazie.utils.json.JSON

/**
 * Each field is read-only, so repeated invocations send identical request bodies.
 */
class GecAPIClientProblemsInlinedSendAndGetDefaultClosure(
    private val api: API,
    private val json: JSON,
    private val content: GecAPI.Correct.V2.Request,
    private val options: RequestOptions
) : suspend (SuspendableCloudClient) -> HTTPResponse {
    /**
     * The body is the V2 request encoded by json.bytes at call time, not at construction.
     */
    override suspend fun invoke(client: SuspendableCloudClient): HTTPResponse =
        client.httpClient.send(
            client.url(api),
            json.bytes(GecAPI.Correct.V2.Request.serializer(), content),
            options.withTimeout(api)
        )
}
