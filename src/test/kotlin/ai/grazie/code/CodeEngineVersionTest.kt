/*
 * Checks that the code engine version is set by the build and equals the snapshot version string.
 */
package ai.grazie.code

import kotlin.test.Test
import kotlin.test.assertEquals

class CodeEngineVersionTest {
    @Test
    fun `the version comes from the build`() {
        assertCodeEngineVersionIsSpecified(CodeEngineVersionTest::class.java)
        assertEquals("1.0-SNAPSHOT", CODE_ENGINE_VERSION)
    }
}
