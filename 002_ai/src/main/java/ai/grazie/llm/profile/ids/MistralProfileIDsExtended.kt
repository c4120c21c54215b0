/*
 * Adds private Mistral IDs to the shared Mistral lists, with private entries first. Chat and
 * Completion have no private IDs, so each combined list holds only the shared IDs.
 */
package ai.grazie.llm.profile.ids

import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.profile.MistralProfileIDs

object MistralProfileIDsExtended {
    /**
     * The top-level private list is the Chat list followed by the Completion list. An ID added to
     * either one appears in both `allPrivate` and `all`.
     */
    val allPrivate: List<LLMProfileID> = Chat.allPrivate + Completion.allPrivate
    val all: List<LLMProfileID> = allPrivate + MistralProfileIDs.all

    object Chat {
        val allPrivate: List<LLMProfileID> = emptyList()
        val all: List<LLMProfileID> = allPrivate + MistralProfileIDs.Chat.all
    }

    object Completion {
        val allPrivate: List<LLMProfileID> = emptyList()
        val all: List<LLMProfileID> = allPrivate + MistralProfileIDs.Completion.all
    }
}
