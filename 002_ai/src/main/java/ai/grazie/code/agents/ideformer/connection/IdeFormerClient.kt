/*
 * Sends agent messages to the service over HTTP through the API version selected in the config.
 * The HTTP client is wrapped once at construction from the config and a base client, which uses
 * the CIO engine unless one is passed in. initializeAgent fills the message's LLM config with auth
 * headers, proxy settings, environment and auth type and version before sending; sendToAgent
 * forwards other messages without that step.
 */
package ai.grazie.code.agents.ideformer.connection

import ai.grazie.code.agents.core.model.message.AgentToEnvironmentMessage
import ai.grazie.code.agents.core.model.message.EnvironmentInitializeToAgentMessage
import ai.grazie.code.agents.core.model.message.EnvironmentToAgentMessage
import ai.grazie.code.agents.ideformer.connection.auth.AuthConfigurationProvider
import ai.grazie.code.agents.ideformer.connection.client.ideFormerHttpClient
import ai.grazie.code.agents.ideformer.model.message.IdeFormerEnvironmentToAgentInitializeMessage
import ai.grazie.code.agents.ideformer.serialization.IdeFormerClientFakeSerializer

import io.ktor.client.HttpClient
import io.ktor.util.toMap

import kotlinx.serialization.Serializable

@Serializable(IdeFormerClientFakeSerializer::class)
public class IdeFormerClient(
    internal val config: IdeFormerClientConfig,
    internal val authSettingsProvider: AuthConfigurationProvider,
    baseClient: HttpClient = HttpClient(engineFactoryProvider())
) {
    internal val httpClient = ideFormerHttpClient(config, baseClient)

    public suspend fun sendToAgent(message: EnvironmentToAgentMessage): AgentToEnvironmentMessage? {
        return config.api.ideFormerRequest(
            httpClient,
            message
        )
    }

    public suspend fun initializeAgent(init: EnvironmentInitializeToAgentMessage): AgentToEnvironmentMessage? {
        // Any other initialize subtype throws IllegalStateException naming its class.
        when (init) {
            is IdeFormerEnvironmentToAgentInitializeMessage -> {
                init.content.config.llmConfig.apply {
                    // Headers are fetched from the provider on every call and converted to a map
                    // of names to value lists.
                    headers = authSettingsProvider.getAuthHeaders().toMap()
                    proxyConfiguration = authSettingsProvider.proxyConfiguration
                    grazieEnvironment = config.grazieEnvironment
                    clientAuthType = config.auth.type
                    clientAuthVersion = config.auth.version
                }

                return config.api.ideFormerRequest(
                    httpClient,
                    init
                )
            }

            else -> error("IdeFormerEnvironmentInitialize was only expected but was ${init::class.simpleName}")
        }
    }
}
