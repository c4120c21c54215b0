/*
 * Submits user feedback to a report endpoint through the shared cloud client base and turns the
 * decoded reply into a success flag for the caller.
 */
package ai.grazie.api.gateway.client.api

import ai.grazie.api.gateway.api.FeedbackAPI
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.logging.AnnotationLogger
import ai.grazie.feedback.FeedbackBody
import ai.grazie.model.cloud.AuthType
import ai.grazie.utils.json.JSON

public class FeedbackAPIClient(
    serverUrl: String,
    authType: AuthType,
    httpClient: SuspendableHTTPClient,
    json: JSON,
    override var annotationLogger: AnnotationLogger
) : SuspendableCloudClient(serverUrl, authType, httpClient, json) {
    public suspend fun report(feedback: FeedbackBody, additionalData: String? = null): Boolean {
        // The reply is decoded with the Report response serializer, and only its isOk field
        // reaches the caller; additionalData is null when the caller leaves it out.
        return sendAndGet(FeedbackAPI.Report, FeedbackAPI.Report.Request(feedback, additionalData))
            .get(FeedbackAPI.Report.Response.serializer())
            .isOk
    }
}
