/*
 * Translates a batch of texts from one language to another through a remote service. The translate
 * method builds a request from the texts and the language pair. It sends the request through the
 * inherited HTTP client inside withAnnotationsLog, then parses the JSON reply into sentences with
 * their translations. The class is deprecated in favour of TextTranslateTask, and the caller
 * supplies annotationLogger as a mutable property.
 */
package ai.grazie.api.gateway.client.api.trf

import ai.grazie.api.gateway.api.trf.NmtAPI
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.cloud.withTimeout
import ai.grazie.client.common.logging.AnnotationLogger
import ai.grazie.client.common.logging.withAnnotationsLog
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.model.cloud.AuthType
import ai.grazie.nlp.langs.Language
import ai.grazie.nmt.SentenceWithTranslation
import ai.grazie.nmt.SuspendableTranslationService
import ai.grazie.utils.json.JSON

/**
 * @deprecated Nmt service is deprecated, please use TextTranslateTask instead
 */
@Deprecated(message = "Nmt service is deprecated, please use TextTranslateTask instead")
public class NmtAPIClient(
    serverUrl: String,
    authType: AuthType,
    httpClient: SuspendableHTTPClient,
    json: JSON,
    override var annotationLogger: AnnotationLogger
) : SuspendableCloudClient(serverUrl, authType, httpClient, json),
    SuspendableTranslationService {

    /**
     * An empty texts list is still sent as a request, and the translations come back in the order
     * the response lists them.
     */
    override suspend fun translate(
        texts: List<String>,
        fromLang: Language,
        toLang: Language
    ): List<SentenceWithTranslation> {
        val api = NmtAPI.Translate
        val content = NmtAPI.Translate.Request(texts, fromLang, toLang)
        val options = RequestOptions()
        // The instance codec serializes the outgoing body, but the reply is parsed with
        // JSON.Default, so a custom codec affects only the request.
        val requestJson = json
        val response = withAnnotationsLog {
            httpClient.send(
                url(api),
                requestJson.bytes(NmtAPI.Translate.Request.serializer(), content),
                options.withTimeout(api)
            )
        }
        // The !! throws NullPointerException when the response has no body.
        val completions = JSON.Default.parse(NmtAPI.Translate.Response.serializer(), response.content!!)
        return completions.translations
    }
}
