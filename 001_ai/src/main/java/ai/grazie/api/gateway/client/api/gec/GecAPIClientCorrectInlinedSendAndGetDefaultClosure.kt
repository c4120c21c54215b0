/*
 * Turns a GecModels Correct V1 request into a suspending call on a SuspendableCloudClient, sending
 * the encoded bytes to the URL the client resolves for the held API.
 */
package ai.grazie.api.gateway.client.api.gec

import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.cloud.withTimeout
import ai.grazie.client.common.model.HTTPResponse
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.gec.model.api.GecModels
import ai.grazie.model.cloud.API
import ai.grazie.utils.json.JSON

/**
 * The same api value feeds client.url and options.withTimeout, keeping the endpoint and its
 * timeout paired.
 */
class GecAPIClientCorrectInlinedSendAndGetDefaultClosure(
    private val api: API,
    private val json: JSON,
    private val content: GecModels.Correct.V1.Request,
    private val options: RequestOptions
) : suspend (SuspendableCloudClient) -> HTTPResponse {
    /**
     * The HTTPResponse is returned undecoded; content is serialized with the V1 request serializer
     * on each invocation, not once at construction.
     */
    override suspend fun invoke(client: SuspendableCloudClient): HTTPResponse =
        client.httpClient.send(
            client.url(api),
            json.bytes(GecModels.Correct.V1.Request.serializer(), content),
            options.withTimeout(api)
        )
}
