/*
 * Wraps a GecAPI Correct V4 request in a suspending function: invoking it with a
 * SuspendableCloudClient sends the JSON-encoded request to the client's URL for the held API.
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
 * Differs from the other closures here only in the captured request type, V4; api, json and
 * options are used the same way.
 */
class GecAPIClientProblemsWithExclusionsInlinedSendAndGetDefaultClosure(
    private val api: API,
    private val json: JSON,
    private val content: GecAPI.Correct.V4.Request,
    private val options: RequestOptions
) : suspend (SuspendableCloudClient) -> HTTPResponse {
    /**
     * The response comes back undecoded, and options.withTimeout(api) sets the request options
     * from the same api used for the URL.
     */
    override suspend fun invoke(client: SuspendableCloudClient): HTTPResponse =
        client.httpClient.send(
            client.url(api),
            json.bytes(GecAPI.Correct.V4.Request.serializer(), content),
            options.withTimeout(api)
        )
}
