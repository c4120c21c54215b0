/*
 * Defers one SetActiveProfile V1 call until a cloud client is supplied: the constructor holds the
 * endpoint, encoder, body and options, and invoke encodes the body and sends it to the URL that
 * client builds for the endpoint.
 */
package ai.grazie.api.gateway.client.api.gec

import ai.grazie.api.gateway.api.gec.GecAPI
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.cloud.withTimeout
import ai.grazie.client.common.model.HTTPResponse
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.API
import ai.grazie.utils.json.JSON
import kotlinx.serialization.SerializationStrategy

/**
 * Sends [content] to the API endpoint represented by [api] formatting the request body with [json].
 */
class GecAPIClientSetActiveProfileInlinedSendAndGetDefaultClosure(
    private val api: API,
    private val json: JSON,
    private val content: Any?,
    private val options: RequestOptions
) : suspend (SuspendableCloudClient) -> HTTPResponse {
    /**
     * The cast is unchecked, so content must be a SetActiveProfile V1 Request; a mismatch is not
     * caught by the compiler and only appears during encoding.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(client: SuspendableCloudClient): HTTPResponse =
        client.httpClient.send(
            url = client.url(api),
            body = json.bytes(GecAPI.Settings.SetActiveProfile.V1.Request.serializer() as SerializationStrategy<Any?>, content),
            requestOptions = options.withTimeout(api)
        )
}
