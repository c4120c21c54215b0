package ai.grazie.code.agents.ideformer.connection

import ai.grazie.model.cloud.AuthType
import ai.grazie.model.cloud.AuthVersion

/**
 * Configuration class for the IdeFormer client authentication settings.
 *
 * This class defines the authentication type and version required for
 * making requests to the IdeFormer service.
 *
 * @property type The type of authentication (default is User).
 * @property version The version of authentication (default is V5).
 * @constructor Creates an instance of the client authentication configuration.
 */
public data class IdeFormerClientAuthConfig(
    val type: AuthType = AuthType.User,
    val version: AuthVersion = AuthVersion.V5
) {
    /**
     * AuthVersion.None is rejected when the config is built, so a client can never be set up
     * without authorization.
     */
    init {
        // Validate that the authentication version is not None.
        require(version != AuthVersion.None) { "Authorization is required!" }
    }
}
