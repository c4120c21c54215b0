/*
 * Wraps the gateway's quota endpoints in suspend calls: each method sends one request through the
 * inherited sendAndGet, decodes the response body and returns one field of it. The methods keep no
 * state of their own, so they can be called in any order.
 */
package ai.grazie.api.gateway.client.api

import ai.grazie.api.gateway.api.QuotaAPI
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.cloud.sendAndGet
import ai.grazie.client.common.logging.AnnotationLogger
import ai.grazie.model.cloud.AuthType
import ai.grazie.quota.Quota
import ai.grazie.quota.QuotaExtension
import ai.grazie.quota.QuotaRefill
import ai.grazie.quota.QuotaTariff
import ai.grazie.utils.json.JSON

public class QuotaAPIClient(
    serverUrl: String,
    authType: AuthType,
    httpClient: SuspendableHTTPClient,
    json: JSON,
    override var annotationLogger: AnnotationLogger
) : SuspendableCloudClient(serverUrl = serverUrl, authType = authType, httpClient = httpClient, json = json) {

    public suspend fun get(): Quota {
        val response = sendAndGet(QuotaAPI.Get)
        // The body is decoded with JSON.Default rather than the json passed to the constructor. A
        // response with null content throws at the !! assertion.
        return JSON.Default.parse(QuotaAPI.Get.Response.serializer(), response.content!!).current
    }

    public suspend fun refill(): QuotaRefill {
        val response = sendAndGet(QuotaAPI.Metadata.Refill)
        return JSON.Default.parse(QuotaAPI.Metadata.Refill.Response.serializer(), response.content!!).current
    }

    public suspend fun tariff(): QuotaTariff {
        val response = sendAndGet(QuotaAPI.Metadata.Tariff)
        return JSON.Default.parse(QuotaAPI.Metadata.Tariff.Response.serializer(), response.content!!).current
    }

    public suspend fun extensions(): List<QuotaExtension> {
        val response = sendAndGet(QuotaAPI.Metadata.Extensions)
        // Unlike the other methods, this one returns the extensions list instead of a current
        // field.
        return JSON.Default.parse(QuotaAPI.Metadata.Extensions.Response.serializer(), response.content!!).extensions
    }
}
