/*
 * Sends a profile-creation request for GEC settings: invoking it with a SuspendableCloudClient
 * encodes the captured CreateProfile V1 request as JSON and sends it to the URL derived from the
 * held API.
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
 * Captures api, json, content and options up front; api determines both where the request goes and
 * which timeout withTimeout applies.
 */
class GecAPIClientCreateProfileInlinedSendAndGetDefaultClosure(
    private val api: API,
    private val json: JSON,
    private val content: GecAPI.Settings.CreateProfile.V1.Request,
    private val options: RequestOptions
) : suspend (SuspendableCloudClient) -> HTTPResponse {
    /**
     * Returns the raw HTTPResponse without reading or checking its body.
     */
    override suspend fun invoke(client: SuspendableCloudClient): HTTPResponse =
        client.httpClient.send(
            client.url(api),
            json.bytes(GecAPI.Settings.CreateProfile.V1.Request.serializer(), content),
            options.withTimeout(api)
        )
}
