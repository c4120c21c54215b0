/*
 * Captures an endpoint and request options as a suspending function that, given a cloud client,
 * sends a request and returns the raw HTTP response.
 */
package ai.grazie.api.gateway.client.api

import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.cloud.withTimeout
import ai.grazie.client.common.model.HTTPResponse
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.API

class QuotaAPIClientTariffInlinedSendAndGetDefaultClosure(
    private val api: API,
    private val options: RequestOptions,
) : suspend (SuspendableCloudClient) -> HTTPResponse {
    override suspend fun invoke(client: SuspendableCloudClient): HTTPResponse {
        // Only the URL and options are passed, with no request body; the timeout is taken from the
        // endpoint through withTimeout.
        return client.httpClient.send(client.url(api), options.withTimeout(api))
    }
}
