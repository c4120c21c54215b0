package ai.grazie.api.gateway.api

import ai.grazie.feedback.FeedbackBody
import ai.grazie.model.cloud.API
import kotlinx.serialization.Serializable

/** Endpoints of user feedback. */
public object FeedbackAPI {
    /** Reports one feedback; [Response.isOk] tells whether the service accepted it. */
    public object Report : API {
        override val path: String = "/feedback/report"

        /**
         * additionalData defaults to null, so a report may carry the feedback alone.
         */
        @Serializable
        public data class Request(val feedback: FeedbackBody, val additionalData: String? = null)

        /**
         * isOk comes in the body, apart from the HTTP status of the call.
         */
        @Serializable
        public data class Response(val isOk: Boolean)
    }
}
