package ai.grazie.api.gateway.client

import kotlinx.serialization.Serializable

/** The base URL of an API gateway, e.g. `https://gateway.example`; every route is resolved below it. */
@Serializable
data class PlatformUrl(val url: String) {
    /**
     * Gives the bare URL, so it can be placed straight into the strings that build routes.
     */
    override fun toString(): String = url
}
