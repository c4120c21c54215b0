/*
 * Looks up a word definition through a remote gateway: define builds a version-2 request from the
 * text, the marked range and the language, posts it as JSON through the inherited HTTP client
 * inside withAnnotationsLog, and returns the descriptor field of the parsed reply.
 */
package ai.grazie.api.gateway.client.api.meta

import ai.grazie.api.gateway.api.meta.DefAPI
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.cloud.withTimeout
import ai.grazie.client.common.logging.AnnotationLogger
import ai.grazie.client.common.logging.withAnnotationsLog
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.def.SuspendableMultiDefinitionService
import ai.grazie.def.WordDefinition
import ai.grazie.model.cloud.API
import ai.grazie.model.cloud.AuthType
import ai.grazie.nlp.langs.Language
import ai.grazie.text.TextRange
import ai.grazie.utils.json.JSON

public class DefAPIClient(
    server: String,
    authType: AuthType,
    httpClient: SuspendableHTTPClient,
    json: JSON,
    override var annotationLogger: AnnotationLogger
) : SuspendableCloudClient(server, authType, httpClient, json),
    SuspendableMultiDefinitionService {
    override suspend fun define(text: String, interval: TextRange, language: Language): WordDefinition {
        val api: API = DefAPI.Define.V2
        val request = DefAPI.Define.V2.Request(text, interval, language)
        // A new RequestOptions is built on each call, so options never carry over from one call to
        // the next.
        val options = RequestOptions()
        val requestJson = json
        val httpResponse = withAnnotationsLog {
            // The URL and the timeout both come from the same API value, so changing the API
            // changes both together.
            httpClient.send(
                url(api),
                requestJson.bytes(DefAPI.Define.V2.Request.serializer(), request),
                options.withTimeout(api)
            )
        }
        // The response body is always parsed with the default JSON configuration
        val response = JSON.Default.parse(DefAPI.Define.V2.Response.serializer(), httpResponse.content!!)
        // If the reply has no content, the !! above throws NullPointerException and no descriptor
        // is returned.
        return response.descriptor
    }
}
