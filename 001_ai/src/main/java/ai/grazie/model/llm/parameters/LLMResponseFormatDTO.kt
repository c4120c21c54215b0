package ai.grazie.model.llm.parameters

import ai.grazie.utils.json.JSONObject
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The wire form of the response format, written with a "type" field, e.g. {"type": "json"}.
 */
@Serializable
public sealed class LLMResponseFormatDTO {
    /**
     * Written as {"type": "text"} with no other fields, as the object holds no state.
     */
    @Serializable
    @SerialName("text")
    public object Text : LLMResponseFormatDTO()

    /**
     * {"type": "json"} alone is enough, since both fields default to null.
     */
    @Serializable
    @SerialName("json")
    public data class Json(
        val schemaName: String? = null,
        val schema: JSONObject? = null,
    ) : LLMResponseFormatDTO()
}
