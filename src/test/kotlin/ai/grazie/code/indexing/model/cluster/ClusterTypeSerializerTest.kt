/*
 * Checks the JSON form of ClusterType. Encoding writes an object whose _type holds the fully
 * qualified class name. Decoding accepts that object form and a plain kebab-case name, and turns
 * any other name, unknown _type or non-string value into DirLevelBased.
 */
package ai.grazie.code.indexing.model.cluster

import kotlinx.serialization.json.Json
import org.junit.jupiter.api.Test
import kotlin.test.assertEquals

class ClusterTypeSerializerTest {
    private fun decode(json: String): ClusterType = Json.decodeFromString(ClusterType.serializer(), json)

    @Test
    fun `writes the class-name object form, reads it and the plain name, and falls back to dir-level-based`() {
        val written = Json.encodeToString(ClusterType.serializer(), ClusterType.None)
        assertEquals("""{"_type":"ai.grazie.code.indexing.model.cluster.ClusterType.None"}""", written)
        assertEquals(ClusterType.None, decode(written))
        assertEquals(ClusterType.None, decode("\"none\""))
        assertEquals(ClusterType.DirLevelBased, decode("\"dir-level-based\""))
        // "flat", an unknown _type and the number 42 all fall back to DirLevelBased.
        assertEquals(
            listOf(ClusterType.DirLevelBased, ClusterType.DirLevelBased, ClusterType.DirLevelBased),
            listOf(decode("\"flat\""), decode("""{"_type":"Other"}"""), decode("42")),
        )
    }
}
