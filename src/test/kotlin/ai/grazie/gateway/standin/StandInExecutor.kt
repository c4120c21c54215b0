package ai.grazie.gateway.standin

import ai.grazie.api.gateway.client.PlatformUrl
import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.jdk.GrazieJdkHTTPClient
import ai.grazie.llm.provider.gateway.GatewayLLMServiceProvider
import ai.grazie.llm.provider.openai.profile.OpenAILLMProfile
import ai.grazie.model.cloud.AuthType
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.profile.OpenAIProfileIDs
import ai.jetbrains.code.prompt.executor.clients.grazie.koog.GatewayPromptExecutor
import ai.solromex.prompt.llm.LLModel

/** The gateway client of [server], with the token it is started with in tests. */
fun standInClient(server: GatewayStandIn) = SuspendableAPIGatewayClient(
    PlatformUrl(server.url), AuthType.User,
    SuspendableHTTPClient.Blocking(GrazieJdkHTTPClient.Default, mapOf(SuspendableAPIGatewayClient.AUTH_HEADER to "secret")),
)

/** The program's executor over the gateway of [server], serving [models] (each as a GPT-4o profile under its id). */
fun standInExecutor(server: GatewayStandIn, models: List<LLModel>) = GatewayPromptExecutor(
    GatewayLLMServiceProvider(
        standInClient(server).llm(),
        models.map { OpenAILLMProfile(LLMProfileID(it.id), OpenAILLMProfile[OpenAIProfileIDs.Chat.GPT4o] as OpenAILLMProfile) },
    )
)
