package ai.grazie.code.agents.ideformer.connection

import io.ktor.http.URLProtocol

/**
 * Configuration class for the IdeFormer client connection settings.
 *
 * This class defines the basic connection parameters required to connect
 * to the server.
 *
 * @property protocol The URL protocol to use for the connection.
 * @property host The address of the server to connect to.
 * @property port The port number on which the server is listening.
 * @property localAuthTokenProvider The provider for the grazie plugin local auth token.
 * @constructor Creates an instance of the client connection configuration.
 */
public data class IdeFormerClientConnectionConfig(
    val protocol: URLProtocol,
    val host: String,
    val port: Int,
    val localAuthTokenProvider: (suspend () -> String)? = null
)
