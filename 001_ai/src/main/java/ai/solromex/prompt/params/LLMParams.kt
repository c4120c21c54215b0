package ai.solromex.prompt.params

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Parameters of a model request; [schema] asks for an answer in that structure.
 */
@Serializable
public data class LLMParams(
    public val schema: Schema? = null,
) {
    /**
     * The structure an answer must follow.
     */
    @Serializable
    public sealed interface Schema {
        /**
         * createJsonStructure sets [name] to the structure's id.
         */
        public val name: String

        /** A JSON schema. */
        @Serializable
        public data class JSON(override val name: String, public val schema: JsonObject) : Schema
    }
}
