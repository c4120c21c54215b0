/*
 * Builds a client for each gateway service on demand, handing each one the same base URL string,
 * auth type and HTTP client. Every call makes a new client, and nothing is cached. Most clients
 * also get the shared JSON and the current annotationLogger. Because that value is passed at
 * construction, assigning annotationLogger later affects only clients made after the assignment.
 */
package ai.grazie.api.gateway.client

import ai.grazie.api.gateway.client.api.AttributeAPIClient
import ai.grazie.api.gateway.client.api.EnterpriseQuotaAPIClient
import ai.grazie.api.gateway.client.api.FeedbackAPIClient
import ai.grazie.api.gateway.client.api.QuotaAPIClient
import ai.grazie.api.gateway.client.api.ccmc.CcmcClient
import ai.grazie.api.gateway.client.api.indexing.EmbArkSearchClient
import ai.grazie.api.gateway.client.api.llm.LlmAPIClient
import ai.grazie.api.gateway.client.api.meta.DefAPIClient
import ai.grazie.api.gateway.client.api.meta.EmbAPIClient
import ai.grazie.api.gateway.client.api.meta.NerAPIClient
import ai.grazie.api.gateway.client.api.gec.GecAPIClient
import ai.grazie.api.gateway.client.api.task.TasksAPIClient
import ai.grazie.api.gateway.client.api.trf.NlcAPIClient
import ai.grazie.api.gateway.client.api.trf.NmtAPIClient
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.logging.AnnotationLogger
import ai.grazie.code.indexing.model.client.StableSearchClient
import ai.grazie.model.cloud.AuthType
import ai.grazie.utils.json.JSON

/**
 * The clients of the services behind the API gateway at [url], all sending through [httpClient] as [authType].
 */
class SuspendableAPIGatewayClient(
    val url: PlatformUrl,
    val authType: AuthType,
    val httpClient: SuspendableHTTPClient,
    val json: JSON = JSON.Default,
    var annotationLogger: AnnotationLogger = AnnotationLogger.None,
) {
    /**
     * The task client gets the logger but no JSON instance.
     */
    fun tasks(): TasksAPIClient = TasksAPIClient(url.url, authType, httpClient, annotationLogger)

    /**
     * The returned client keeps [version] for its whole life, so another version needs another
     * call.
     */
    fun ner(version: String? = null): NerAPIClient = NerAPIClient(url.url, authType, version, httpClient, json, annotationLogger)

    /**
     * Silences the deprecation warning raised by this constructor call.
     */
    @Suppress("DEPRECATION")
    fun nmt(): NmtAPIClient = NmtAPIClient(url.url, authType, httpClient, json, annotationLogger)

    fun nlc(): NlcAPIClient = NlcAPIClient(url.url, authType, httpClient, json, annotationLogger)

    fun gec(): GecAPIClient = GecAPIClient(url.url, authType, httpClient, json, annotationLogger)

    /**
     * The embedding client gets JSON but no annotation logger.
     */
    fun emb(): EmbAPIClient = EmbAPIClient(url.url, authType, httpClient, json)

    fun quota(): QuotaAPIClient = QuotaAPIClient(url.url, authType, httpClient, json, annotationLogger)

    fun feedback(): FeedbackAPIClient = FeedbackAPIClient(url.url, authType, httpClient, json, annotationLogger)

    fun def(): DefAPIClient = DefAPIClient(url.url, authType, httpClient, json, annotationLogger)

    fun ccmc(): CcmcClient = CcmcClient(url.url, authType, httpClient, json, annotationLogger)

    fun llm(): LlmAPIClient = LlmAPIClient(url.url, authType, httpClient, json, annotationLogger)

    fun attributes(): AttributeAPIClient = AttributeAPIClient(url.url, authType, httpClient, json, annotationLogger)

    fun enterpriseQuota(): EnterpriseQuotaAPIClient = EnterpriseQuotaAPIClient(url.url, authType, httpClient, json, annotationLogger)

    /**
     * Each call makes a new inner Indexing, which reads this gateway's fields.
     */
    fun indexing(): Indexing = Indexing()

    /** The clients of the EmbArk index service. */
    inner class Indexing {
        // The search client is returned typed as StableSearchClient, so callers see only that
        // interface.
        fun search(): StableSearchClient = EmbArkSearchClient(url.url, authType, httpClient, json, annotationLogger)
    }

    companion object {
        /** The request header carrying the user's token, e.g. added by [SuspendableHTTPClient.Blocking]. */
        const val AUTH_HEADER: String = "Grazie-Authenticate-JWT"
    }
}
