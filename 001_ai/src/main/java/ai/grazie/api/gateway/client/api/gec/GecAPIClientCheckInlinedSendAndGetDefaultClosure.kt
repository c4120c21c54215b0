/*
 * Wraps one GEC call as a suspending function value: given a SuspendableCloudClient, it sends the
 * JSON-encoded Correct V3 request to that client's URL for the held API and hands back the raw
 * HTTPResponse.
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
 * All inputs are fixed at construction, so one instance can be run against whichever client
 * invokes it; api selects both the endpoint and the timeout.
 */
class GecAPIClientCheckInlinedSendAndGetDefaultClosure(
    private val api: API,
    private val json: JSON,
    private val content: GecAPI.Correct.V3.Request,
    private val options: RequestOptions
) : suspend (SuspendableCloudClient) -> HTTPResponse {
    /**
     * Encoding runs inside invoke, so every call re-serializes content with the V3 request
     * serializer.
     */
    override suspend fun invoke(client: SuspendableCloudClient): HTTPResponse =
        client.httpClient.send(
            client.url(api),
            json.bytes(GecAPI.Correct.V3.Request.serializer(), content),
            options.withTimeout(api)
        )
}
