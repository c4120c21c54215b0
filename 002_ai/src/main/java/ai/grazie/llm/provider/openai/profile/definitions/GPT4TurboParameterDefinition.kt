/*
 * Rejects a JSON response format that carries a schema name or schema, answering with a
 * bad-request error that shows a valid example; all other checks stay inherited.
 */
package ai.grazie.llm.provider.openai.profile.definitions

import ai.grazie.model.cloud.exceptions.badRequest
import ai.grazie.model.llm.chat.response.LLMResponseFormat
import ai.grazie.model.llm.definitions.LLMParameterDescriptor
import ai.grazie.model.llm.utils.responseFormat
import ai.grazie.utils.attributes.Attributes

internal open class GPT4TurboParameterDefinition(supportedLLMParameterDescriptors: Set<LLMParameterDescriptor>) : OpenAIParameterDefinition(supportedLLMParameterDescriptors) {
    override fun validateResponseFormat(parameters: Attributes) {
        // Any exception thrown in this block leads to the error below; if none is thrown the
        // method returns, so text and absent formats pass.
        runCatching {
            // A JSON response format is accepted only without a schema
            (parameters.responseFormat as? LLMResponseFormat.Json)?.let {
                require(it.schemaName == null)
                require(it.schema == null)
            }
        }.exceptionOrNull() ?: return

        badRequest(
            """
                Model doesn't support json schema
                Valid example:
                {
                    "type": "json"
                }
                """.trimIndent()
        )
    }
}
