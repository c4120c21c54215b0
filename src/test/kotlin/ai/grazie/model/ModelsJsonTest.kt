/*
 * Checks the JSON form of model types: task call parameters, chat history carried inside task
 * parameters, licences, stream events and LLM parameter values. Each test writes a value with
 * JSON.Default and then either reads it back or inspects the raw JSON tree. This pins wire key
 * names and type discriminators as exact strings.
 */
package ai.grazie.model

import ai.grazie.license.DMTLicense
import ai.grazie.license.License
import ai.grazie.license.LicenseType
import ai.grazie.license.isUpgradeAllowed
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEvent
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.chat.v5.LLMChatMessage
import ai.grazie.model.llm.chat.v5.LLMChatToolMessage
import ai.grazie.model.llm.chat.v5.LLMChatUserMessage
import ai.grazie.model.llm.definitions.LLMParameterDescriptor
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.model.llm.utils.temperature
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.exec.toJsonObject
import ai.grazie.model.task.library.v2.code.completion.CodeOneLineKotlinCompleteTask
import ai.grazie.model.task.library.v2.text.TextGenerateChatTitleTask
import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.json.JSON
import ai.grazie.utils.mpp.time.Timestamp
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue

@Suppress("DEPRECATION")
class ModelsJsonTest {
    @Test
    fun `task call parameters are written by their schema names and read back`() {
        // The task id prints as the task name, followed by the variant after a colon.
        val call = CodeOneLineKotlinCompleteTask.default(prefix = "fun main", suffix = "}", useControl = null)
        assertEquals("code-one-line-kt-complete:default", call.task.toString())
        val json = JSON.Default.string(TaskParameters.Serializer, call.params)
        val obj = JSON.Default.json.parseToJsonElement(json).jsonObject
        // Null options are left out; the always-sent flag goes under its wire key.
        assertEquals(setOf("prefix", "suffix", "provideGenerationDetails"), obj.keys)
        assertEquals(JsonPrimitive(false), obj["provideGenerationDetails"])
        val back = JSON.Default.parse(TaskParameters.Serializer, json)
        // The comparison goes through toJsonObject, so it checks the JSON shape rather than the
        // equality of the parameter objects.
        assertEquals(call.params.toJsonObject(), back.toJsonObject())
    }

    @Test
    fun `chat history travels as a JSON attribute and keeps its message kinds`() {
        // The build argument supplies the first message, so "Hi" sits at index 1 and the tool
        // message makes three in total.
        val chat = LLMChat.build("Be brief") { user("Hi"); message(LLMChatToolMessage("t1", "search", "found")) }
        val params = TextGenerateChatTitleTask.default(chat).params.toJsonObject()
        // The history parameter is embedded as a JSON object, not as a string, and decodes
        // straight back to an equal LLMChat.
        val history = params["history"] as JsonObject
        val back = JSON.Default.json.decodeFromJsonElement(LLMChat.serializer(), history)
        assertEquals(chat, back)
        // Each message carries a snake-case type discriminator inside the messages array.
        assertEquals("user_message", (history["messages"] as kotlinx.serialization.json.JsonArray)[1].jsonObject["type"]!!.jsonPrimitive.content)
        assertIs<LLMChatUserMessage>(back.messages[1])
        // The message array also round-trips on its own through the reified string and parse
        // helpers.
        assertEquals(3, JSON.Default.parse<Array<LLMChatMessage>>(JSON.Default.string(chat.messages)).size)
    }

    @Test
    fun `licence round-trips with its type and is valid only within its dates`() {
        val now = Timestamp.now().millis
        // The licence started a second ago and ends in a minute, so it is valid now.
        val license = DMTLicense("dmt-1", LicenseType.TeamCity.cloud, Timestamp(now - 1000), Timestamp(now + 60_000), false, false, 7L)
        val json = JSON.Default.string(License.serializer(), license)
        // The licence type is written as the plain string id shown, not as a nested object.
        assertTrue("\"teamcity/cloud\"" in json)
        assertEquals(license, JSON.Default.parse(License.serializer(), json))
        assertTrue(license.valid)
        assertFalse(license.copy(till = Timestamp(now - 1)).valid)
        assertFalse(license.copy(cancelled = true).valid)
        assertTrue(LicenseType.isUpgradeAllowed(LicenseType.TeamCity.cloud, LicenseType.TeamCity.cloudTrial))
        assertFalse(LicenseType.isUpgradeAllowed(LicenseType.TeamCity.onPremise, LicenseType.TeamCity.cloud))
    }

    @Test
    fun `stream lines are read as content, end or error events`() {
        // A plain JSON value becomes Content, decoded with the given serializer. Objects whose
        // event_type is end or error become the End marker or an Error event.
        val content = ContinuousSSEEvent.parse("\"hello\"", String.serializer(), JSON.Default)
        assertEquals(ContinuousSSEEvent.Content("hello"), content)
        assertEquals(ContinuousSSEEvent.End, ContinuousSSEEvent.parse("{\"event_type\":\"end\"}", String.serializer(), JSON.Default))
        val error = ContinuousSSEEvent.parse("{\"event_type\":\"error\",\"error_message\":\"boom\"}", String.serializer(), JSON.Default)
        // The error event's message puts a fixed phrase in front of the server's error_message.
        assertEquals("Error while polling sse: boom", assertIs<ContinuousSSEExceptionEvent.Error>(error).message)
    }

    @Test
    fun `LLM parameters accept typed or JSON values and reject others as bad requests`() {
        val typed = Attributes().put(LLMParameters.Temperature, Attributes.Value.Double(0.5))
        // The temperature property reads a Double value directly and parses the text of a Json
        // value.
        assertEquals(0.5, typed.temperature)
        assertEquals(0.25, Attributes().put(LLMParameters.Temperature, Attributes.Value.Json("0.25")).temperature)
        // A Text value is not converted. Reading the property throws BadRequest, while the put
        // itself succeeds.
        assertFailsWith<HTTPStatusException.BadRequest> { Attributes().put(LLMParameters.Temperature, Attributes.Value.Text("hot")).temperature }
        // A known descriptor object encodes and decodes back equal.
        val descriptors = JSON.Default.string(LLMParameterDescriptor.serializer(), LLMParameterDescriptor.TopP)
        assertEquals(LLMParameterDescriptor.TopP, JSON.Default.parse(LLMParameterDescriptor.serializer(), descriptors))
    }
}
