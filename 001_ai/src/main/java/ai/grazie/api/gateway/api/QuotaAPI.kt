/*
 * Declares the quota service's routes as API objects. Each pairs a path with the serializable
 * Response it answers, and none declares a Request. Metadata only groups three routes under one
 * path prefix and is no API itself.
 */
package ai.grazie.api.gateway.api

import ai.grazie.model.cloud.API
import ai.grazie.quota.Quota
import ai.grazie.quota.QuotaExtension
import ai.grazie.quota.QuotaRefill
import ai.grazie.quota.QuotaTariff
import kotlinx.serialization.Serializable

/** Endpoints of the caller's quota: its state, and the refill, tariff and extensions behind it. */
public object QuotaAPI {
    /**
     * Answers the caller's current quota as one Quota.
     */
    public object Get : API {
        override val path: String = "/quota/get"

        /**
         * Silences the deprecation warnings raised by the types this Response uses.
         */
        @Suppress("DEPRECATION")
        @Serializable
        public data class Response(val current: Quota)
    }

    public object Metadata {
        public object Refill : API {
            override val path: String = "/quota/metadata/refill"

            @Serializable
            public data class Response(val current: QuotaRefill)
        }

        public object Tariff : API {
            override val path: String = "/quota/metadata/tariff"

            @Serializable
            public data class Response(val current: QuotaTariff)
        }

        public object Extensions : API {
            override val path: String = "/quota/metadata/extensions"

            /**
             * Unlike Refill and Tariff, which each answer one current value, this route answers a
             * list of extensions.
             */
            @Serializable
            public data class Response(val extensions: List<QuotaExtension>)
        }
    }
}
