/*
 * Wraps one send of a V2 completion request as a suspending function value. The constructor
 * captures the API descriptor, the JSON codec, the request body and the options. Each call to
 * invoke serializes the body again and sends it through the given client, which supplies both the
 * URL and the HTTP client.
 */
package ai.grazie.api.gateway.client.api.trf

import ai.grazie.api.gateway.api.trf.NlcAPI
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.cloud.withTimeout
import ai.grazie.client.common.model.HTTPResponse
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.API
import ai.grazie.utils.json.JSON
import kotlinx.serialization.SerializationStrategy

/**
 * Sends a serialized V2 completion request to the endpoint of [api].
 */
public class NlcAPIClientCompleteWithoutPrefixInlinedSendAndGetDefaultClosure(
    internal val api: API,
    internal val json: JSON,
    internal val content: Any?,
    internal val options: RequestOptions
) : suspend (SuspendableCloudClient) -> HTTPResponse {

    /**
     * The cast lets the V2 Request serializer take content typed as Any?, so content of any other
     * type fails only at runtime, when it is serialized.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(client: SuspendableCloudClient): HTTPResponse =
        client.httpClient.send(
            client.url(api),
            json.bytes(NlcAPI.Complete.V2.Request.serializer() as SerializationStrategy<Any?>, content),
            options.withTimeout(api)
        )
}
