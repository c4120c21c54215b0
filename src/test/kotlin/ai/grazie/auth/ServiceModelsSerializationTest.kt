/*
 * Pins the JSON shapes of several service models under kotlinx.serialization. A polymorphic
 * attribute event carries its full class name in a "type" field and decodes back to an equal
 * value. The attribute API URL and request have fixed forms. Completion contexts use short serial
 * names and snake_case fields. A version-2 spend record converts to the older shape.
 */
package ai.grazie.auth

import ai.grazie.auth.model.api.AttributeAPI
import ai.grazie.auth.model.events.AuthAttributeEvent
import ai.grazie.auth.model.events.UserAttributeEvent
import ai.grazie.model.cloud.AuthType
import ai.grazie.model.cloud.AuthVersion
import ai.grazie.nlc.CompletionContext
import ai.grazie.nlc.YoutrackIssueDescriptionContext
import ai.grazie.quota.spend.SpendDataV2
import ai.grazie.quota.spend.toOldSpendData
import ai.grazie.tone.DocFormalityTone
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.mpp.UUID
import ai.grazie.utils.mpp.time.Timestamp
import java.math.BigDecimal
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class ServiceModelsSerializationTest {
    @Test
    fun `attribute events and the attribute API requests round-trip through their type names`() {
        val key = Attributes.Key.Text("user.theme")
        val event: AuthAttributeEvent = UserAttributeEvent.Updated(
            UUID.ofText("123e4567-e89b-12d3-a456-426614174000"), key,
            Attributes.Value.Text("light", Timestamp(1)), Attributes.Value.Text("dark", Timestamp(2))
        )
        val encoded = Json.encodeToString(event)
        // Only the prefix is checked, so the order of the remaining fields can change without
        // breaking this test.
        assertEquals(true, encoded.startsWith("""{"type":"ai.grazie.auth.model.events.UserAttributeEvent.Updated""""))
        assertEquals(event, Json.decodeFromString<AuthAttributeEvent>(encoded))

        // The base, the auth type and the version become path segments, and the base's trailing
        // slash is not doubled.
        assertEquals("http://gw/user/v5/api/user/attribute/get", AttributeAPI.Get.url("http://gw/", AuthType.User, AuthVersion.V5))
        val request = AttributeAPI.Get.Request(setOf(key))
        // A text key serializes with the type name "text" and its name under "fqdn".
        assertEquals("""{"keys":[{"type":"text","fqdn":"user.theme"}]}""", Json.encodeToString(request))
    }

    @Test
    fun `completion contexts and formality tones use their serial names`() {
        val context: CompletionContext = YoutrackIssueDescriptionContext("Login fails", listOf("Seen on v2"))
        val encoded = Json.encodeToString(context)
        assertEquals("""{"type":"YoutrackIssueDescriptionContext","document_summary":"Login fails","previous_comments":["Seen on v2"]}""", encoded)
        assertEquals(context, Json.decodeFromString<CompletionContext>(encoded))

        // Enum values encode as lower-case serial names.
        assertEquals("\"formal\"", Json.encodeToString(DocFormalityTone.FORMAL))
        // An unknown tone is read as mixed
        assertEquals(DocFormalityTone.MIXED, Json.decodeFromString<DocFormalityTone>("\"sarcastic\""))
    }

    @Test
    fun `a v2 spend converts to the old shape without a JWT payload`() {
        // cloudRegion is passed by name because it is not among the leading positional arguments.
        // The amount and the region are carried into the old shape, while the JWT payload is left
        // null.
        val spend = SpendDataV2("gateway", "llm", BigDecimal("1.25"), "credits", "chat", cloudRegion = "eu")
        val old = spend.toOldSpendData()
        assertNull(old.jwtPayload)
        assertEquals(BigDecimal("1.25"), old.spend)
        assertEquals("eu", old.cloudRegion)
    }
}
