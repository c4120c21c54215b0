/*
 * Checks the JSON form of serializable models from three features, using the default Json
 * settings. One test covers a default field that must be left out when unset but written when
 * null. Another covers an event encoded through its sealed base type, which carries a type
 * discriminator and gets a timestamp when the field is missing. The last covers an OTLP export
 * request that omits unset optional fields. Every case also decodes the JSON back and compares it
 * with the original.
 */
package ai.solromex.agents.core.feature.model

import ai.solromex.agents.a2a.server.feature.A2ATaskGetParams
import ai.solromex.agents.core.agent.execution.AgentExecutionInfo
import ai.solromex.agents.core.feature.model.events.DefinedFeatureEvent
import ai.solromex.agents.core.feature.model.events.LLMStreamingStartingEvent
import ai.solromex.agents.features.opentelemetry.integration.otlp.OtlpAnyValue
import ai.solromex.agents.features.opentelemetry.integration.otlp.OtlpEvent
import ai.solromex.agents.features.opentelemetry.integration.otlp.OtlpExportRequest
import ai.solromex.agents.features.opentelemetry.integration.otlp.OtlpKeyValue
import ai.solromex.agents.features.opentelemetry.integration.otlp.OtlpResource
import ai.solromex.agents.features.opentelemetry.integration.otlp.OtlpResourceSpans
import ai.solromex.agents.features.opentelemetry.integration.otlp.OtlpScope
import ai.solromex.agents.features.opentelemetry.integration.otlp.OtlpScopeSpans
import ai.solromex.agents.features.opentelemetry.integration.otlp.OtlpSpan
import ai.solromex.agents.utils.ModelInfo
import ai.solromex.prompt.dsl.prompt
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.jupiter.api.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

class FeatureModelSerializationTest {
    @Test
    fun `A2ATaskGetParams defaults historyLength to 0 when omitted and keeps an explicit null`() {
        // A missing historyLength decodes to the constructor's default, so the result equals
        // A2ATaskGetParams("t").
        assertEquals(A2ATaskGetParams("t"), Json.decodeFromString<A2ATaskGetParams>("""{"taskId":"t"}"""))
        // An explicit null stays null and is not replaced by the default.
        assertNull(Json.decodeFromString<A2ATaskGetParams>("""{"taskId":"t","historyLength":null}""").historyLength)
        // Default Json does not encode values equal to their defaults, so historyLength is
        // dropped.
        assertEquals("""{"taskId":"t"}""", Json.encodeToString(A2ATaskGetParams("t")))
        // Null is not the default, so it is written out explicitly.
        assertEquals("""{"taskId":"t","historyLength":null}""", Json.encodeToString(A2ATaskGetParams("t", historyLength = null)))
    }

    @Test
    fun `LLMStreamingStartingEvent is told apart by its class name and takes the current time when the timestamp is missing`() {
        // The timestamp is fixed at 42 so that the decoded copy can compare equal to the original.
        val event = LLMStreamingStartingEvent(
            eventId = "e1",
            executionInfo = AgentExecutionInfo(AgentExecutionInfo(null, "agent"), "node"),
            runId = "r1",
            prompt = prompt("p") { user("hi") },
            model = ModelInfo("openai", "gpt"),
            tools = listOf("add"),
            timestamp = 42,
        )
        // Encoding through the base type DefinedFeatureEvent makes the encoding polymorphic, and
        // the class discriminator "type" holds the qualified class name.
        val json = Json.encodeToString<DefinedFeatureEvent>(event)
        assertEquals(LLMStreamingStartingEvent::class.qualifiedName, Json.parseToJsonElement(json).jsonObject["type"]!!.jsonPrimitive.content)
        assertEquals(event, Json.decodeFromString<DefinedFeatureEvent>(json))

        // Reading the clock before decoding guarantees that a timestamp filled in during decoding
        // is at least this value.
        val before = System.currentTimeMillis()
        // Removing the text ,"timestamp":42 only works because the field is not the first one in
        // the object.
        val withoutTime = Json.decodeFromString<DefinedFeatureEvent>(json.replace(""","timestamp":42""", ""))
        assertTrue(withoutTime.timestamp >= before)
    }

    @Test
    fun `OTLP export request leaves out unset optional fields and reads back`() {
        // The span leaves its other optional fields unset; only events is given.
        val request = OtlpExportRequest(
            listOf(
                OtlpResourceSpans(
                    OtlpResource(listOf(OtlpKeyValue("service.name", OtlpAnyValue(stringValue = "agent")))),
                    listOf(
                        OtlpScopeSpans(
                            OtlpScope("scope"),
                            listOf(OtlpSpan("t1", "s1", "run", 1, "10", "20", events = listOf(OtlpEvent("15", "tool")))),
                        )
                    ),
                )
            )
        )
        val json = Json.encodeToString(request)
        // The unset span fields are absent from the output. The times are strings in the model, so
        // they stay quoted, as in "10".
        assertEquals(
            """{"resourceSpans":[{"resource":{"attributes":[{"key":"service.name","value":{"stringValue":"agent"}}]},""" +
                """"scopeSpans":[{"scope":{"name":"scope"},"spans":[{"traceId":"t1","spanId":"s1","name":"run","kind":1,""" +
                """"startTimeUnixNano":"10","endTimeUnixNano":"20","events":[{"timeUnixNano":"15","name":"tool"}]}]}]}]}""",
            json,
        )
        assertEquals(request, Json.decodeFromString<OtlpExportRequest>(json))
    }
}
