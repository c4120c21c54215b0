/*
 * Checks the V8 responses request path from both ends. The builder turns prompt, profile,
 * temperature and messages into a request whose parameters carry what was set, and it refuses a
 * request that has no prompt. The collector maps stream events to the client's stream data types
 * in the order they arrive.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.llm.api.model.ResponsesModels
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamFinishMetaData
import ai.grazie.model.llm.data.stream.LLMStreamText
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNotNull
import kotlin.test.assertNull

class ResponsesRequestTest {
    @Test
    fun `builder makes a V8 request with the set parameters`() {
        val request = ResponsesRequestBuilder().apply {
            prompt = LLMPromptID("test-prompt")
            profile = LLMProfileID("openai-gpt-4o")
            temperature = 0.5
            // Calling addCachePoint inside messages is what puts the CachePoints parameter into
            // the built request, which is checked below.
            messages("Be brief") { user("Hi"); addCachePoint() }
        }.buildV8()
        assertEquals(0.5, request.parameters.getDouble(LLMParameters.Temperature)?.value)
        assertNotNull(request.parameters.getJson(LLMParameters.CachePoints))
        // No stop token was set, so the parameters hold none.
        assertNull(request.parameters.getText(LLMParameters.StopToken))
    }

    @Test
    fun `builder requires a prompt`() {
        assertFailsWith<IllegalArgumentException> {
            ResponsesRequestBuilder().apply { profile = LLMProfileID("p"); messages { user("x") } }.buildV8()
        }
    }

    @Test
    fun `collector turns stream events into stream data`() = runBlocking {
        val out = mutableListOf<LLMStreamData>()
        val events = flowOf<Any?>(ResponsesModels.Stream.V8.LLMData.Content("Hel"), ResponsesModels.Stream.V8.LLMData.FinishMetadata("stop"))
        // The collector wraps one that appends to a list, so the test sees every emitted item in
        // event order.
        events.collect(LlmAPIClientV8ResponsesCollector<Any?>(FlowCollector { out += it }))
        assertEquals(listOf(LLMStreamText("Hel"), LLMStreamFinishMetaData("stop")), out)
    }
}
