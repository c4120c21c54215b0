package ai.grazie.model.llm.chat.response

import ai.grazie.utils.json.JSONObject
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The form the model must answer in, written with a "type" field, e.g. {"type": "json"}.
 */
@Serializable
@SafeJsExport
public sealed class LLMResponseFormat {
    /** Plain text. */
    @Serializable
    @SerialName("text")
    public object Text : LLMResponseFormat()

    /** JSON; with a [schema] (named [schemaName]) the answer must follow it. */
    @Serializable
    @SerialName("json")
    public data class Json(
        val schemaName: String? = null,
        val schema: JSONObject? = null,
    ) : LLMResponseFormat()
}
