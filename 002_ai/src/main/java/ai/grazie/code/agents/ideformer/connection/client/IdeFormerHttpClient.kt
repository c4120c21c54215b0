/*
 * Builds a derived HTTP client from a caller-supplied base client. It adds request logging that is
 * active only when debug is enabled and that masks the JWT header, plus timeouts, JSON handling
 * with the shared serializer settings, and a default protocol, host and port taken from the
 * connection config. Once the client is built, an HttpSend interceptor attaches a Basic
 * Authorization header to each outgoing request whenever a local token provider is configured.
 */
package ai.grazie.code.agents.ideformer.connection.client

import ai.grazie.code.agents.ideformer.connection.IdeFormerClientConfig
import ai.grazie.code.agents.ideformer.serialization.ideFormerJsonConfig
import io.github.oshai.kotlinlogging.KotlinLogging
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.plugin
import io.ktor.http.HttpHeaders
import io.ktor.serialization.kotlinx.json.json

fun ideFormerHttpClient(config: IdeFormerClientConfig, baseClient: HttpClient): HttpClient {
    return baseClient.config {
        install(Logging) {
            // The level is chosen once, when the client is built, so turning on debug later does
            // not start HTTP logging until a new client is made.
            this.level = if (IdeFormerHttpClientLogger.logger.isDebugEnabled()) {
                LogLevel.ALL
            } else {
                LogLevel.NONE
            }
            this.logger = IdeFormerHttpClientLogger()
            // Header names are compared case-insensitively, so the JWT value is masked in logs
            // whatever its casing.
            sanitizeHeader {
                it.equals("Grazie-Authenticate-JWT", true)
            }
        }
        install(HttpTimeout) {
            connectTimeoutMillis = config.timeout.connectTimeoutMillis
            requestTimeoutMillis = config.timeout.requestTimeoutMillis
            socketTimeoutMillis = config.timeout.socketTimeoutMillis
        }
        install(ContentNegotiation) {
            json(ideFormerJsonConfig)
        }
        defaultRequest {
            url {
                protocol = config.connection.protocol
                host = config.connection.host
                port = config.connection.port
            }
        }
    }.also { client ->
        // add handler to add security header to each request
        client.plugin(HttpSend).intercept { request ->
            val tokenProvider = config.connection.localAuthTokenProvider
            // The provider is called on every request, so a changed token is picked up without
            // rebuilding the client; with no provider, this step adds no Authorization header.
            if (tokenProvider != null) {
                val localAuthHeader = "Basic ${tokenProvider()}"
                // Appending keeps any Authorization value already on the request and adds this one
                // beside it.
                request.headers.append(HttpHeaders.Authorization, localAuthHeader)
            }

            execute(request)
        }
    }
}

/**
 * Forwards Ktor log lines to debug level with a prefix; its companion logger is also what decides
 * the LogLevel above.
 */
private class IdeFormerHttpClientLogger : Logger {
    override fun log(message: String) {
        logger.debug { "IdeFormerClient: $message" }
    }

    companion object {
        val logger = KotlinLogging.logger {}
    }
}
