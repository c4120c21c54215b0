package ai.grazie.client.common.cloud

import ai.grazie.client.common.model.HTTPResponse
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.API
import ai.grazie.utils.json.JSON
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.serializer

/**
 * Sends a request to the provided [api], using the HTTP client of the given [SuspendableCloudClient].
 *
 * The [content], serialized by the given [json] with a looked-up serializer, is attached as the request body.
 *
 * @param api The API endpoint to send the request to
 * @param json The JSON instance used for the serialization
 * @param content The object to serialize and send as the request body
 * @param options The input options for this HTTP request
 */
class SuspendableCloudClientSendAndGetClosure4(
    private val api: API,
    private val json: JSON,
    private val content: Any?,
    private val options: RequestOptions,
) : suspend (SuspendableCloudClient) -> HTTPResponse {
    /**
     * The serializer is looked up from the runtime class of content, not from the static type Any?.
     * A lookup failure is thrown at invoke time before sending.
     */
    override suspend fun invoke(client: SuspendableCloudClient): HTTPResponse =
        client.httpClient.send(client.url(api), json.bytes(contentSerializer(), content), options.withTimeout(api))

    @OptIn(InternalSerializationApi::class)
    @Suppress("UNCHECKED_CAST")
    private fun contentSerializer(): KSerializer<Any?> =
        (content?.let { (it::class.serializer() as KSerializer<Any>).nullable } ?: serializer<String?>()) as KSerializer<Any?>
}
