/*
 * Reads claims from a JWT payload without verifying its signature: the constructor decodes the
 * base64url middle segment once into a JSON tree, and each getter looks up a top-level field
 * there.
 */
package ai.grazie.utils.jwt

import ai.grazie.utils.json.JSON
import ai.grazie.utils.mpp.UUID
import ai.grazie.utils.mpp.time.Timestamp
import ai.grazie.utils.mpp.time.toTimestamp
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlin.io.encoding.Base64
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull

@SafeJsExport
class JWTToken(token: String) {
    private val payload: String
    private val parsed: JsonElement

    init {
        // The payload is the second dot-separated segment of the token
        val payloadBase64 = token.split(".")[1]
        // Padding may be present or absent; a token with no dot has already failed at the index
        // above.
        payload = Base64.UrlSafe.withPadding(Base64.PaddingOption.ABSENT_OPTIONAL)
            .decode(payloadBase64).decodeToString()
        parsed = JSON.Default.json.parseToJsonElement(payload)
    }

    /**
     * A missing or JSON-null claim gives null, while an object or array value throws.
     */
    fun getUUID(name: String): UUID? =
        parsed.jsonObject[name]?.jsonPrimitive?.contentOrNull?.let {
            UUID.ofText(it)
        }

    fun getText(name: String): String? = parsed.jsonObject[name]?.jsonPrimitive?.contentOrNull

    /**
     * "exp" must exist and be numeric; seconds become milliseconds, so 1700 gives 1700000.
     */
    fun getExpiration(): Timestamp = parsed.jsonObject["exp"]!!.jsonPrimitive.long.let {
        (it * 1000 /* secs -> millis */).toTimestamp()
    }

    /**
     * Unlike getExpiration, the number is used without a seconds conversion, and a missing or
     * non-numeric claim yields null.
     */
    fun getTimestamp(name: String): Timestamp? = parsed.jsonObject[name]?.jsonPrimitive?.longOrNull?.toTimestamp()
}
