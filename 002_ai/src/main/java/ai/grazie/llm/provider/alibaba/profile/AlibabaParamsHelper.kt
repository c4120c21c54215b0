/*
 * Reads the code filename and the code context for completion requests from request Attributes.
 * Each value may be a plain string or a JSON-encoded string, and a value that cannot be decoded
 * causes a badRequest failure. The filename falls back to "Unknown" when it is missing or blank.
 * The context falls back to an empty string.
 */
package ai.grazie.llm.provider.alibaba.profile

import ai.grazie.model.cloud.exceptions.badRequest
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.json.JSON
import kotlinx.serialization.builtins.serializer

internal object AlibabaParamsHelper {
    /**
     * Retrieves the code filename from the given [Attributes], or "Unknown" when it is missing or blank.
     */
    fun getCodeFilename(parameters: Attributes): String {
        val key = LLMParameters.Completion.codeFilename
        val filename = parameters[key]?.let { value ->
            val contents = if (value is Attributes.Value.Json) {
                // A JSON value must decode as a JSON string literal, so "\"main.kt\"" becomes
                // main.kt. A non-string value such as 42 fails to parse and is rejected.
                JSON.Default.parseOrNull(String.serializer(), value.value)
                    ?: badRequest("Parameter ${key.fqdn} is not valid")
            } else {
                value.value
            }
            // Any contents that are not a String are rejected as out of bounds.
            contents as? String ?: badRequest("Parameter value of ${key.fqdn} is not within its bounds")
        }
        // A missing key gives null, which becomes "", and "" or "  " then becomes "Unknown".
        return filename.orEmpty().ifBlank { "Unknown" }
    }

    /**
     * Retrieves the code context from the given [Attributes].
     */
    fun getCodeContext(parameters: Attributes): String {
        val key = LLMParameters.Completion.codeContext
        val context = parameters[key]?.let { value ->
            val contents = if (value is Attributes.Value.Json) {
                JSON.Default.parseOrNull(String.serializer(), value.value)
                    ?: badRequest("Parameter ${key.fqdn} is not valid")
            } else {
                value.value
            }
            contents as? String ?: badRequest("Parameter value of ${key.fqdn} is not within its bounds")
        }
        // A missing context becomes "", and a blank context is returned unchanged, with no
        // fallback text.
        return context.orEmpty()
    }
}
