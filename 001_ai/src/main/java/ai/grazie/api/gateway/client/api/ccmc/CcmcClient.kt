/*
 * Sends completion requests to two endpoints of one service and decodes their JSON replies. Each
 * V1 method encodes the request with the client's json, sends it through the inherited HTTP client
 * to the endpoint's URL with that endpoint's timeout inside annotation logging, then parses the
 * reply body.
 */
package ai.grazie.api.gateway.client.api.ccmc

import ai.grazie.api.gateway.api.ccmc.CcmcApi
import ai.grazie.ccmc.CompleteRequest
import ai.grazie.ccmc.CompleteResponse
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.cloud.withTimeout
import ai.grazie.client.common.logging.AnnotationLogger
import ai.grazie.client.common.logging.withAnnotationsLog
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.AuthType
import ai.grazie.utils.json.JSON

public class CcmcClient(
    server: String,
    authType: AuthType,
    httpClient: SuspendableHTTPClient,
    json: JSON,
    annotationLogger: AnnotationLogger,
) : SuspendableCloudClient(server, authType, httpClient, json) {
    /**
     * Overrides the base client's property with the logger given to the constructor.
     */
    override var annotationLogger: AnnotationLogger = annotationLogger

    @Deprecated("JBAI-17615", ReplaceWith("v1()"))
    public suspend fun complete(request: CompleteRequest): CompleteResponse {
        // Goes to the commit endpoint, not chat.
        return v1().commit(request)
    }

    /**
     * Creates a new V1 on every call; V1 has no fields of its own.
     */
    public fun v1(): V1 = V1()

    /**
     * Inner, so its methods use the enclosing client's httpClient, json and url.
     */
    public inner class V1 {
        public suspend fun commit(request: CompleteRequest): CompleteResponse {
            val api = CcmcApi.V1.Commit
            val options = RequestOptions()
            val response = withAnnotationsLog {
                httpClient.send(
                    url(api),
                    json.bytes(CompleteRequest.serializer(), request),
                    options.withTimeout(api)
                )
            }

            // A response without content throws NullPointerException; decoding uses JSON.Default,
            // not the json instance that encoded the request.
            return JSON.Default.parse(CompleteResponse.serializer(), response.content!!)
        }

        // Same flow as commit; only the endpoint differs, and the endpoint also sets the timeout.
        public suspend fun chat(request: CompleteRequest): CompleteResponse {
            val api = CcmcApi.V1.Chat
            val options = RequestOptions()
            val response = withAnnotationsLog {
                httpClient.send(
                    url(api),
                    json.bytes(CompleteRequest.serializer(), request),
                    options.withTimeout(api)
                )
            }

            return JSON.Default.parse(CompleteResponse.serializer(), response.content!!)
        }
    }
}
