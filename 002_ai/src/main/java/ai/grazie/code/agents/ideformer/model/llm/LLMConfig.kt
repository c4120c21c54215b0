package ai.grazie.code.agents.ideformer.model.llm

import ai.grazie.code.agents.core.grazie.GrazieEnvironment
import ai.grazie.code.agents.core.grazie.GrazieEnvironmentSerializer
import ai.grazie.code.agents.ideformer.connection.auth.ProxyConfiguration
import ai.grazie.code.agents.ideformer.serialization.ProxyConfigurationSerializer
import ai.grazie.model.cloud.AuthType
import ai.grazie.model.cloud.AuthVersion
import kotlinx.serialization.Serializable

/**
 * Configuration for an LLM model.
 *
 * [GrazieLLMConfig] and [OpenAILLMConfig] are the available implementations.
 *
 * @property headers Additional headers for the LLM requests.
 * @property proxyConfiguration Proxy configuration for the LLM requests.
 * @property grazieEnvironment Grazie Cloud API environment configuration.
 * @property clientAuthType Grazie client authentication type.
 * @property clientAuthVersion Grazie client authentication version.
 */
@Serializable
public sealed class LLMConfig {
    /**
     * Nullable with a null default, so a config that omits these settings still deserializes and
     * leaves them unset.
     */
    internal var headers: Map<String, List<String>>? = null
    
    /**
     * ProxyConfiguration is not serializable on its own, so it needs this custom serializer.
     */
    @Serializable(with = ProxyConfigurationSerializer::class)
    internal var proxyConfiguration: ProxyConfiguration? = null
    
    /**
     * GrazieEnvironment is encoded through its own serializer rather than a generated one.
     */
    @Serializable(with = GrazieEnvironmentSerializer::class)
    internal var grazieEnvironment: GrazieEnvironment? = null

    internal var clientAuthType: AuthType? = null
    internal var clientAuthVersion: AuthVersion? = null

    /**
     * Shared failure messages for the parameter checks in subclasses, which require these values
     * to be above zero.
     */
    protected object Precondition {
        const val MAX_TOKENS = "Token sampling limit must be positive!"
        const val RETRIES = "Number of retries must be positive!"
        const val TIMEOUT = "Timeout must be positive!"
    }
    
    /**
     * Empty companion so extensions can be declared on LLMConfig itself.
     */
    public companion object
}
