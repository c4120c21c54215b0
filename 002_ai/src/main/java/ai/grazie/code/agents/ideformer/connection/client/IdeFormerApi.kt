/*
 * Sends one environment-to-agent message to the IdeFormer endpoint as JSON and turns the reply
 * into an agent-to-environment message. V1 encodes with the shared ideFormerJsonConfig, posts
 * through the caller's HttpClient, reads the body as text, logs it at debug level and decodes it.
 */
package ai.grazie.code.agents.ideformer.connection.client

import ai.grazie.code.agents.core.model.message.AgentToEnvironmentMessage
import ai.grazie.code.agents.core.model.message.AgentToEnvironmentMessageDeserializer
import ai.grazie.code.agents.core.model.message.EnvironmentToAgentMessage
import ai.grazie.code.agents.ideformer.serialization.ideFormerJsonConfig
import io.github.oshai.kotlinlogging.KotlinLogging
import io.ktor.client.HttpClient
import io.ktor.client.plugins.expectSuccess
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.encodeToString

sealed interface IdeFormerApi {
    suspend fun ideFormerRequest(
        client: HttpClient,
        message: EnvironmentToAgentMessage
    ): AgentToEnvironmentMessage

    object V1: IdeFormerApi {
        private val logger = KotlinLogging.logger { }

        override suspend fun ideFormerRequest(client: HttpClient, message: EnvironmentToAgentMessage): AgentToEnvironmentMessage {
            val response = client.post("/v1/ideformer") {
                // Non-2xx statuses make the call throw instead of an error body being decoded as a
                // message.
                expectSuccess = true
                contentType(ContentType.Application.Json)
                setBody(ideFormerJsonConfig.encodeToString(message))
            }

            // The body is read as text first so the raw reply can be logged before it is decoded.
            val responseMessage = response.bodyAsText()
            logger.debug { "Response message from Ide Former: $responseMessage" }
            // The same JSON configuration is used for the request and the reply, so both
            // directions share the same settings.
            return ideFormerJsonConfig.decodeFromString(deserializer = AgentToEnvironmentMessageDeserializer, string = responseMessage)
        }
    }
}
