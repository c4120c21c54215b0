package ai.grazie.code.agents.ideformer.connection

import ai.grazie.code.agents.core.grazie.GrazieEnvironment
import ai.grazie.code.agents.ideformer.connection.client.IdeFormerApi

/**
 * Configuration class for the IdeFormer client.
 *
 * This class holds configuration details for connecting to the service,
 * including connection settings, authentication details, timeout configurations,
 * and the specific API endpoint to interact with.
 *
 * @property connection The configuration for the client's connection to the service.
 * @property auth The authentication configuration for the client (default is user authentication).
 * @property timeout The timeout configurations for the client (default values are applied).
 * @property api The API endpoint being used (default is V1).
 * @property grazieEnvironment The common grazie environment to use (default is production).
 * @constructor Creates an instance of the client configuration.
 */
public data class IdeFormerClientConfig(
    val connection: IdeFormerClientConnectionConfig,
    val auth: IdeFormerClientAuthConfig = IdeFormerClientAuthConfig(),
    val timeout: IdeFormerConnectionTimeoutConfig = IdeFormerConnectionTimeoutConfig(),
    val api: IdeFormerApi = IdeFormerApi.V1,
    val grazieEnvironment: GrazieEnvironment = GrazieEnvironment.Production
)
