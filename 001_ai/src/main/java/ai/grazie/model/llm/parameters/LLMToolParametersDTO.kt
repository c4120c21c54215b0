/*
 * Holds one JSON object, schema, which is serialized with JSONObject's own serializer.
 */
package ai.grazie.model.llm.parameters

import ai.grazie.utils.json.JSONObject
import kotlinx.serialization.Serializable

@Serializable
public data class LLMToolParametersDTO(
    @Serializable(JSONObject.Serializer::class) val schema: JSONObject
)
