package ai.grazie.code.agents.ideformer.connection.auth

import kotlinx.serialization.Serializable

/**
 * Username and password for the proxy connection.
 * [toString] masks the password.
 */
@Serializable
data class ProxyCredentials(val username: String, val password: String) {
    /**
     * Only the password is masked, so the username still appears wherever these credentials are
     * logged or printed.
     */
    override fun toString(): String {
        return "ProxyCredentials(username='$username', password='***')"
    }
}
