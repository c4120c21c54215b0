/*
 * Adds private xAI chat IDs to the shared xAI lists, with private entries first.
 */
package ai.grazie.llm.profile.ids

import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.profile.XaiProfileIDs

object XAIProfileIDsExtended {
    /**
     * The top-level private list is only the Chat list, so it stays empty while Chat is empty.
     */
    val allPrivate: List<LLMProfileID> = Chat.allPrivate
    val all: List<LLMProfileID> = allPrivate + XaiProfileIDs.all

    object Chat {
        val allPrivate: List<LLMProfileID> = emptyList()
        val all: List<LLMProfileID> = allPrivate + XaiProfileIDs.Chat.all
    }
}
