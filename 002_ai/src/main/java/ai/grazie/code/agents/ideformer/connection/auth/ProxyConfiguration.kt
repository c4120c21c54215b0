package ai.grazie.code.agents.ideformer.connection.auth

import ai.grazie.code.agents.ideformer.serialization.ProxyConfigurationSerializer
import kotlinx.serialization.Serializable

/**
 * The class annotation routes through ProxyConfigurationSerializer, and so does the companion
 * serializer() the plugin makes from it, so encoding any subtype as ProxyConfiguration uses that one custom
 * format.
 */
@Serializable(with = ProxyConfigurationSerializer::class)
sealed class ProxyConfiguration {
    @Serializable
    enum class ProxyProtocol {
        HTTP, SOCKS
    }

    @Serializable
    data class StaticProxyConfiguration(
        val protocol: ProxyProtocol,
        val host: String,
        val port: Int,
        val exceptions: String? = null,
        val credentials: ProxyCredentials? = null
    ) : ProxyConfiguration()

    @Serializable
    data class ProxyAutoConfiguration(val pacUrl: String) : ProxyConfiguration()

    @Serializable
    object AutoDetectProxy : ProxyConfiguration()

    @Serializable
    object DirectProxy : ProxyConfiguration()
}
