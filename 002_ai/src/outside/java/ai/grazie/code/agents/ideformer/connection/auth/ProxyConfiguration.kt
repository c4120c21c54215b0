package ai.grazie.code.agents.ideformer.connection.auth

import ai.grazie.code.agents.ideformer.serialization.ProxyConfigurationSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Both the class annotation and the companion serializer() route through
 * ProxyConfigurationSerializer, so encoding any subtype as ProxyConfiguration uses that one custom
 * format.
 */
@Serializable(with = ProxyConfigurationSerializer::class)
sealed class ProxyConfiguration {
    companion object {
        fun serializer(): KSerializer<ProxyConfiguration> = ProxyConfigurationSerializer
    }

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
