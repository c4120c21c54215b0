/*
 * Sends a list of enabled users to an enterprise quota endpoint through the shared cloud client
 * base, which gets its server URL, auth type, HTTP client and JSON from this constructor.
 */
package ai.grazie.api.gateway.client.api

import ai.grazie.api.gateway.api.EnterpriseQuotaAPI
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.logging.AnnotationLogger
import ai.grazie.model.cloud.AuthType
import ai.grazie.utils.json.JSON

public class EnterpriseQuotaAPIClient(
    serverUrl: String,
    authType: AuthType,
    httpClient: SuspendableHTTPClient,
    json: JSON,
    override var annotationLogger: AnnotationLogger
) : SuspendableCloudClient(serverUrl, authType, httpClient, json) {
    public suspend fun updateMembers(enabledUsers: List<String>) {
        // The reply is never read, so the method returns Unit.
        sendAndGet(EnterpriseQuotaAPI.UpdateMembers, EnterpriseQuotaAPI.UpdateMembers.Request(enabledUsers))
    }
}
