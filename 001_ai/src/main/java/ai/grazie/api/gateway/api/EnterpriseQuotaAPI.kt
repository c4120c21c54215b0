package ai.grazie.api.gateway.api

import ai.grazie.model.cloud.API
import kotlinx.serialization.Serializable

/** Endpoints of an enterprise's quota. */
public object EnterpriseQuotaAPI {
    /** Sets the users the enterprise quota is enabled for. */
    public object UpdateMembers : API {
        /**
         * Resolved below the gateway's base URL, like every path in these API objects.
         */
        override val path: String = "/quota/enterprise/members/update"

        @Serializable
        public data class Request(val enabledUsers: List<String>)
    }
}
