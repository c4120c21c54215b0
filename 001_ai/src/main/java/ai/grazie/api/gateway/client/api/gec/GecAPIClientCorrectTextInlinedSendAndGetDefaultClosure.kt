/*
 * Holds a CorrectText V1 request and, when invoked with a SuspendableCloudClient, sends it as JSON
 * bytes through the client's httpClient, returning the unparsed HTTPResponse.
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
 * Implements the suspend function type directly, so it can be passed wherever a
 * (SuspendableCloudClient) -> HTTPResponse block is expected.
 */
class GecAPIClientCorrectTextInlinedSendAndGetDefaultClosure(
    private val api: API,
    private val json: JSON,
    private val content: GecModels.CorrectText.V1.Request,
    private val options: RequestOptions
) : suspend (SuspendableCloudClient) -> HTTPResponse {
    /**
     * The URL, body and options are computed from the invoking client and the captured fields on
     * each call; nothing is cached between calls.
     */
    override suspend fun invoke(client: SuspendableCloudClient): HTTPResponse =
        client.httpClient.send(
            client.url(api),
            json.bytes(GecModels.CorrectText.V1.Request.serializer(), content),
            options.withTimeout(api)
        )
}
