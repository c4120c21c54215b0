package ai.grazie.model.llm.chat.tool

import ai.grazie.utils.json.JSONObject
import ai.grazie.utils.json.schema.WithSchema

import kotlinx.serialization.Serializable

/**
 * A tool that can interact with an AI model.
 *
 * A tool represents a specific function or capability that an AI model can use to perform tasks
 * or access additional information during the chat.
 *
 * @property name The name of the tool, used for identification.
 * @property description A description of the tool's purpose or functionality (optional).
 * @property parameters The parameters required by the tool, represented as a [LLMTool.Parameters] object (optional).
 * @see LLMTool.Parameters
 */
@Serializable
public data class LLMTool(
    val name: String,
    val description: String? = null,
    val parameters: Parameters? = null,
) {
    /**
     * Parameters for the AI model tool represented as a JSON schema.
     */
    @Serializable
    public data class Parameters(val schema: JSONObject) {
        /**
         * Wraps the schema string of the given object into a JSON object, so a typed schema and a
         * raw one end up in the same form.
         */
        public constructor(dto: WithSchema) : this(JSONObject(dto.schema))

        /**
         * Renders the parameters as the raw JSON schema content rather than the data class form.
         */
        override fun toString() = schema.content

        public companion object {
            /**
             * Builds parameters straight from a JSON schema string.
             */
            public fun fromJsonString(json: String): LLMTool.Parameters =
                LLMTool.Parameters(JSONObject(json))
        }
    }
}
