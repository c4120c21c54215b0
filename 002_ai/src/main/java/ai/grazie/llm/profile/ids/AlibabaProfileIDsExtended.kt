/*
 * Adds private Alibaba IDs to the shared Alibaba lists, with private entries first. The Chat and
 * Completion private lists are empty, so each combined list holds only the shared IDs.
 */
package ai.grazie.llm.profile.ids

import ai.grazie.model.llm.profile.AlibabaProfileIDs
import ai.grazie.model.llm.profile.LLMProfileID

object AlibabaProfileIDsExtended {
    /**
     * Chat and Completion are separate objects that initialize on first access, so reading them
     * here works.
     */
    val allPrivate: List<LLMProfileID> = Chat.allPrivate + Completion.allPrivate
    val all: List<LLMProfileID> = allPrivate + AlibabaProfileIDs.all

    object Chat {
        val allPrivate: List<LLMProfileID> = emptyList()
        val all: List<LLMProfileID> = allPrivate + AlibabaProfileIDs.Chat.all
    }

    object Completion {
        val allPrivate: List<LLMProfileID> = emptyList()
        val all: List<LLMProfileID> = allPrivate + AlibabaProfileIDs.Completion.all
    }
}
