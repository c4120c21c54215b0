package ai.grazie.code.agents.ideformer.connection.auth

import io.ktor.http.Headers
import io.ktor.http.headersOf

/**
 * Authenticates the agent's LLM requests with the user's Grazie [token], sent in the
 * `Grazie-Authenticate-JWT` header, over a direct connection.
 */
internal class GrazieTokenBasedAuthProvider(private val token: String) : AuthConfigurationProvider {
    override val proxyConfiguration: ProxyConfiguration = ProxyConfiguration.DirectProxy

    /**
     * The token goes out as the header value unchanged, with no scheme prefix.
     */
    override fun getAuthHeaders(): Headers = headersOf("Grazie-Authenticate-JWT", token)
}
