/*
 * A read-only map from OpenAI profiles to their reserved limits that forwards every Map call to
 * the wrapped map.
 */
package ai.grazie.llm.provider.openai.profile

public class OpenAILLMReservedLimits(private val limits: Map<OpenAILLMProfileBase, OpenAILLMProfileReservedLimits>) :
    Map<OpenAILLMProfileBase, OpenAILLMProfileReservedLimits>
by limits {
    /**
     * If a profile appears in several pairs, toMap keeps the last one.
     */
    constructor(vararg limits: Pair<OpenAILLMProfileBase, OpenAILLMProfileReservedLimits>) : this(limits.toMap())
}
