/*
 * Carries a DeleteProfile V1 settings request and, on invoke, sends its JSON encoding through the
 * given client's httpClient to that client's URL for the held API.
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
 * Typed as a suspending function of SuspendableCloudClient, so the same request can be executed
 * later against any client instance.
 */
class GecAPIClientDeleteProfileInlinedSendAndGetDefaultClosure(
    private val api: API,
    private val json: JSON,
    private val content: GecAPI.Settings.DeleteProfile.V1.Request,
    private val options: RequestOptions
) : suspend (SuspendableCloudClient) -> HTTPResponse {
    /**
     * Serialization uses the DeleteProfile V1 request serializer and runs on every call; the
     * timeout comes from options adjusted for api.
     */
    override suspend fun invoke(client: SuspendableCloudClient): HTTPResponse =
        client.httpClient.send(
            client.url(api),
            json.bytes(GecAPI.Settings.DeleteProfile.V1.Request.serializer(), content),
            options.withTimeout(api)
        )
}
