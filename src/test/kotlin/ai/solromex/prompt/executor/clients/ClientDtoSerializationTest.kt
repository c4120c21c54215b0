/*
 * Checks that client data classes for the OpenAI, Bedrock and Ollama APIs decode from and encode
 * to their JSON field names. The shared Json skips unknown keys, so each expected failure comes
 * from a missing field. Sealed content blocks are checked with their "type" discriminator values,
 * and the round trips check that encoding gives back what decoding read.
 */
package ai.solromex.prompt.executor.clients

import ai.solromex.prompt.executor.clients.bedrock.modelfamilies.BedrockAnthropicInvokeModelContent
import ai.solromex.prompt.executor.clients.openai.base.models.OpenAIStreamToolCall
import ai.solromex.prompt.executor.clients.openai.base.models.OpenAIToolCall
import ai.solromex.prompt.executor.clients.openai.models.OpenAIModelsResponse
import ai.solromex.prompt.executor.ollama.client.dto.OllamaToolDTO
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertIs

class ClientDtoSerializationTest {
    /**
     * Because unknown keys are ignored, the failure expected below comes from missing required
     * fields, not from the unknown "index" key.
     */
    private val json = Json { ignoreUnknownKeys = true }

    @Test
    fun `openai models list and tool calls decode from their wire names`() {
        val models = json.decodeFromString<OpenAIModelsResponse>(
            """{"object":"list","data":[{"id":"gpt-x","object":"model","created":1700000000,"owned_by":"org"}]}"""
        )
        // The wire key "object" maps to objectType, and "owned_by" maps to ownedBy.
        assertEquals("list", models.objectType)
        assertEquals("org", models.data.single().ownedBy)
        assertEquals(models, json.decodeFromString(json.encodeToString(models)))
        // Encoding writes the snake_case wire name back, not the property name.
        assertEquals(true, json.encodeToString(models).contains("\"owned_by\":\"org\""))

        val call = json.decodeFromString<OpenAIToolCall>("""{"id":"c1","type":"function","function":{"name":"f","arguments":"{}"}}""")
        assertEquals("f", call.function.name)
        // A stream chunk may have a null id and only part of the arguments; the fragment {"a stays
        // a raw string and is not parsed.
        val chunk = json.decodeFromString<OpenAIStreamToolCall>("""{"index":0,"id":null,"function":{"arguments":"{\"a"}}""")
        assertEquals("{\"a", chunk.function?.arguments)
        // A full tool call needs its id and function
        assertFailsWith<IllegalArgumentException> { json.decodeFromString<OpenAIToolCall>("""{"index":0}""") }
    }

    @Test
    fun `bedrock content blocks and ollama tools use their serial names`() {
        // The list is typed as the sealed base, so each block is written with its "type" value:
        // text, tool_use or tool_result.
        val blocks = listOf<BedrockAnthropicInvokeModelContent>(
            BedrockAnthropicInvokeModelContent.Text("hi"),
            BedrockAnthropicInvokeModelContent.ToolCall("t1", "search", buildJsonObject { put("q", "x") }),
            BedrockAnthropicInvokeModelContent.ToolResult("t1", "found"),
        )
        val encoded = json.encodeToString(blocks)
        assertEquals(
            """[{"type":"text","text":"hi"},{"type":"tool_use","id":"t1","name":"search","input":{"q":"x"}},""" +
                """{"type":"tool_result","tool_use_id":"t1","content":"found"}]""",
            encoded
        )
        // On decoding, "type" picks the subclass, so the third block comes back as a ToolResult.
        assertIs<BedrockAnthropicInvokeModelContent.ToolResult>(json.decodeFromString<List<BedrockAnthropicInvokeModelContent>>(encoded)[2])

        // The definition is nested under the wire key "function" beside "type".
        val tool = OllamaToolDTO("function", OllamaToolDTO.Definition("search", "Finds", buildJsonObject { put("type", "object") }))
        val toolJson = json.encodeToString(tool)
        assertEquals("""{"type":"function","function":{"name":"search","description":"Finds","parameters":{"type":"object"}}}""", toolJson)
        assertEquals(tool, json.decodeFromString(toolJson))
    }
}
