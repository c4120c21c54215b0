/*
 * Checks the object schema builder and its JSON form. The string and integer helpers add
 * properties, and only the non-optional ones go into required. The encoding is compared as an
 * exact string, so property order and key order both matter.
 */
package ai.grazie.utils.json.schema

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlin.test.Test
import kotlin.test.assertEquals

class JSONSchemaTypeTest {
    @Test
    fun `an object schema names its property types and lists only the required properties`() {
        val schema: JSONSchemaType = JSONSchemaType.JSONObjectType(properties = mutableMapOf()).apply {
            string("query", "What to look for")
            integer("limit", optional = true)
        }
        // explicitNulls = false drops null fields, which is why limit is written with no
        // description key.
        val json = Json { explicitNulls = false }
        val encoded = json.encodeToString(schema)
        assertEquals(
            """{"type":"object","properties":{"query":{"type":"string","description":"What to look for"},"limit":{"type":"integer"}},"required":["query"]}""",
            encoded
        )
        // Decoding through the base type picks the object subtype from the type key.
        val decoded = json.decodeFromString<JSONSchemaType>(encoded) as JSONSchemaType.JSONObjectType
        assertEquals(listOf("query"), decoded.required)
        assertEquals("What to look for", decoded.properties["query"]?.description)

        // Without required properties the list is left out
        assertEquals("""{"type":"object","properties":{}}""", json.encodeToString<JSONSchemaType>(JSONSchemaType.JSONObjectType(properties = mutableMapOf())))
    }
}
