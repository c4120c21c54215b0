package ai.grazie.client.common.cloud

import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.API
import ai.grazie.utils.json.JSON
import kotlinx.serialization.KSerializer

/**
 * Serializes [content] with [input] and sends it to the [api] endpoint through the
 * client's HTTP client, using [options] with the API timeout applied.
 */
internal class SuspendableCloudClientSendAndWaitClosure4(
    private val api: API,
    private val json: JSON,
    private val input: KSerializer<Any?>,
    private val content: Any?,
    private val options: RequestOptions
) : suspend (SuspendableCloudClient) -> Any? {
    /**
     * Serialization runs before the send, so an encoding failure in input throws before any
     * request is made. The timeout comes from api, overriding whatever options already carried.
     */
    override suspend fun invoke(client: SuspendableCloudClient): Any? = client.httpClient.send(
        client.url(api),
        json.bytes(input, content),
        options.withTimeout(api)
    )
}
