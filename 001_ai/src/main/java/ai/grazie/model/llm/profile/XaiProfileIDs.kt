/*
 * Defines the identifier strings for the xAI Grok chat profiles, each marked @DevLLM, and gathers
 * them into arrays.
 */
package ai.grazie.model.llm.profile

import ai.grazie.model.llm.annotation.DevLLM
import ai.grazie.utils.multiplatform.SafeJsExport

@SafeJsExport
object XaiProfileIDs {
    /**
     * Shares the Chat.all array, so it holds exactly what Chat.all lists.
     */
    val all = Chat.all

    object Chat {
        @DevLLM
        val Grok4_1Fast = LLMProfileID("xai-grok-4-1-fast")

        @DevLLM
        val Grok4_1Fast_Non_Reasoning = LLMProfileID("xai-grok-4-1-fast-non-reasoning")

        @DevLLM
        val GrokCodeFast1 = LLMProfileID("xai-grok-code-fast-1")

        @DevLLM
        val Grok4 = LLMProfileID("xai-grok-4")

        @DevLLM
        val Grok4Fast = LLMProfileID("xai-grok-4-fast")

        /**
         * A new profile ID appears in either list only once it is added here.
         */
        val all = arrayOf(
            Grok4,
            Grok4Fast,
            GrokCodeFast1,
            Grok4_1Fast,
            Grok4_1Fast_Non_Reasoning
        )
    }
}
