package ai.grazie.code.agents.ideformer.connection.auth

import io.ktor.http.Headers

/**
 * A supertype for classes that provide proxy configuration and headers for authentication.
 */
public interface AuthConfigurationProvider {

    /**
     * Factory returning the token-based implementation typed only as this interface, so callers
     * depend on the interface rather than on GrazieTokenBasedAuthProvider.
     */
    public companion object {
        /**
         * Constructs [AuthConfigurationProvider] for Grazie token authentication.
         *
         * @param token Grazie token
         * @return [AuthConfigurationProvider] for further use
         */
        public fun fromGrazieToken(token: String): AuthConfigurationProvider = GrazieTokenBasedAuthProvider(token)
    }

    /**
     * A proxy configuration that may be used later.
     */
    public val proxyConfiguration: ProxyConfiguration

    /**
     * Headers that may be used for authentication.
     */
    public fun getAuthHeaders(): Headers
}
