/*
 * Checks how JWTToken reads claims, using unsigned tokens built from JSON. Each segment is
 * base64url without padding, and the segments are joined with dots plus a dummy signature. The
 * tests cover text, UUID and timestamp claims, a missing claim, expiry comparison and the failures
 * on malformed input.
 */
package ai.grazie.utils.jwt

import ai.grazie.utils.mpp.time.Timestamp
import kotlin.io.encoding.Base64
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlin.test.assertTrue

class JWTTokenTest {
    private fun segment(json: String) = Base64.UrlSafe.withPadding(Base64.PaddingOption.ABSENT).encode(json.encodeToByteArray())

    private fun token(payload: String) = segment("""{"alg":"none","typ":"JWT"}""") + "." + segment(payload) + ".signature"

    @Test
    fun `a token decodes to its claims and its expiry tells whether it is expired`() {
        val nowSeconds = System.currentTimeMillis() / 1000
        // The name gives '-' and '_' in the URL-safe alphabet that JWT segments use
        val payload = """{"sub":"123e4567-e89b-12d3-a456-426614174000","name":"a~~?>>","iat":1700000000,"exp":${nowSeconds + 3600}}"""
        // Guards that the payload really produces URL-safe-only characters, so a decoder using the
        // standard alphabet would not pass.
        assertTrue(segment(payload).any { it == '-' || it == '_' })

        val jwt = JWTToken(token(payload))
        assertEquals("123e4567-e89b-12d3-a456-426614174000", jwt.getUUID("sub")?.text)
        assertEquals("a~~?>>", jwt.getText("name"))
        // getTimestamp keeps the claim number as given. The expiry checks below hold only if
        // getExpiration brings the seconds of exp to the scale of Timestamp.now().
        assertEquals(Timestamp(1700000000), jwt.getTimestamp("iat"))
        assertNull(jwt.getText("missing"))
        assertTrue(jwt.getExpiration() > Timestamp.now())

        val expired = JWTToken(token("""{"exp":${nowSeconds - 60}}"""))
        assertTrue(expired.getExpiration() < Timestamp.now())
    }

    @Test
    fun `a token without a payload segment or without exp is rejected`() {
        // With no dot there is no second segment, so indexing it throws.
        assertFailsWith<IndexOutOfBoundsException> { JWTToken("no-dots") }
        // A missing exp surfaces from getExpiration as a null dereference.
        assertFailsWith<NullPointerException> { JWTToken(token("""{"sub":"x"}""")).getExpiration() }
    }
}
