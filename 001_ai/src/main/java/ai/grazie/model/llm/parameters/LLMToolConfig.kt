/*
 * Groups tool definitions, an optional tool choice and an optional parallel-calls flag into one
 * serializable value.
 */
package ai.grazie.model.llm.parameters

import kotlinx.serialization.Serializable

@Serializable
data class LLMToolConfig(
    val toolChoice: LLMToolChoiceDTO? = null,
    val tools: Collection<LLMToolDTO> = emptyList(),
    val parallelToolCalls: Boolean? = null,
)
