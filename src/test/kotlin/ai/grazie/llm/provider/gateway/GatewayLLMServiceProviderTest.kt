package ai.grazie.llm.provider.gateway

import ai.grazie.gateway.standin.GatewayStandIn
import ai.grazie.gateway.standin.standInClient
import ai.grazie.llm.api.model.ChatModels
import ai.grazie.llm.provider.openai.profile.OpenAILLMProfile
import ai.grazie.llm.services.getChat
import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamFinishMetaData
import ai.grazie.model.llm.data.stream.LLMStreamText
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.profile.OpenAIProfileIDs
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.attributes.Attributes
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class GatewayLLMServiceProviderTest {
    /**
     * The token must match the one that standInClient sends in its auth header.
     */
    private val server = GatewayStandIn(token = "secret")

    private val gateway = standInClient(server)

    private val chat = LLMChat.build("Be brief") { user("hello small world") }

    @AfterAll
    fun stop() = server.close()

    @Test
    fun `the gateway client streams the chat answer piece by piece`() = runBlocking {
        val answer = gateway.llm().chat(ChatModels.Stream.V9.Request(LLMPromptID.UNKNOWN, OpenAIProfileIDs.Chat.GPT4o, chat)).toList()
        // The finish metadata with reason stop comes last, after all the text pieces.
        assertEquals(listOf(LLMStreamText("HELLO "), LLMStreamText("SMALL "), LLMStreamText("WORLD"), LLMStreamFinishMetaData("stop")), answer)
    }

    @Test
    fun `the provider chats through the gateway and refuses unknown profiles and unsupported parameters`() = runBlocking<Unit> {
        val provider = GatewayLLMServiceProvider(gateway.llm(), listOf(OpenAILLMProfile[OpenAIProfileIDs.Chat.GPT4o]!!))
        val service = provider.getChat(OpenAIProfileIDs.Chat.GPT4o)
        assertEquals("HELLO SMALL WORLD", service.chat(chat).toList().filterIsInstance<LLMStreamText>().joinToString("") { it.content })

        // Fails at getChat, before any chat call, because gpt4o is the only profile listed.
        assertFailsWith<HTTPStatusException.BadRequest> { provider.getChat(LLMProfileID("no-such-model")) }
        val unsupported = Attributes().put(LLMParameters.Completion.codeContext, Attributes.Value.Text("x"))
        // The failure comes when chat is called with a parameter meant only for completion.
        assertFailsWith<HTTPStatusException.BadRequest> { service.chat(chat, unsupported) }
    }
}
