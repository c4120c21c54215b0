package ai.grazie.api.gateway.client.api.meta

import ai.grazie.api.gateway.api.meta.NerAPI
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.cloud.withTimeout
import ai.grazie.client.common.logging.AnnotationLogger
import ai.grazie.client.common.logging.withAnnotationsLog
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.API
import ai.grazie.model.cloud.AuthType
import ai.grazie.ner.model.SentenceWithNERAnnotations
import ai.grazie.ner.suspendable.SuspendableMultiNERAnnotationService
import ai.grazie.nlp.langs.Language
import ai.grazie.utils.json.JSON

/**
 * API client for the named entity recognition service
 *
 * @property server the server url
 * @property authType org auth type to one of API supported
 * @property httpClient the http client for making requests
 */
public class NerAPIClient(
    server: String,
    authType: AuthType,
    public val version: String? = null,
    httpClient: SuspendableHTTPClient,
    json: JSON,
    override var annotationLogger: AnnotationLogger
) : SuspendableCloudClient(server, authType, httpClient, json),
    SuspendableMultiNERAnnotationService {
    override suspend fun annotate(
        language: Language,
        sentences: List<String>
    ): List<SentenceWithNERAnnotations> {
        // The same API value drives both the url and the timeout, so both follow
        // NerAPI.Annotate.V1.
        val api: API = NerAPI.Annotate.V1
        // When version is null the two-argument Request is built, so the request's own default
        // applies rather than an explicit null.
        val request = version
            ?.let { NerAPI.Annotate.V1.Request(language, sentences, it) }
            ?: NerAPI.Annotate.V1.Request(language, sentences)
        val options = RequestOptions()
        val requestJson = json
        // Wrapping the send in withAnnotationsLog lets the mutable annotationLogger observe each
        // annotate call.
        val httpResponse = withAnnotationsLog {
            httpClient.send(
                url(api),
                requestJson.bytes(NerAPI.Annotate.V1.Request.serializer(), request),
                options.withTimeout(api)
            )
        }
        // The response body is always parsed with the default JSON configuration
        val response = JSON.Default.parse(NerAPI.Annotate.V1.Response.serializer(), httpResponse.content!!)
        return response.annotations
    }
}
