/*
 * Holds the parameter schema of a function as one JSONObject in a single serializable field.
 */
package ai.grazie.model.llm.parameters

import ai.grazie.utils.json.JSONObject
import kotlinx.serialization.Serializable

@Serializable
public data class LLMFunctionParametersDTO(val schema: JSONObject)
