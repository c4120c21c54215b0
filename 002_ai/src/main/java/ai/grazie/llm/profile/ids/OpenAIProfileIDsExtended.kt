/*
 * Adds private OpenAI IDs to the shared OpenAI lists for each kind: chat, completion and
 * embedding. Every private list is empty, so each combined list equals the shared one.
 */
package ai.grazie.llm.profile.ids

import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.profile.OpenAIProfileIDs

object OpenAIProfileIDsExtended {
    /**
     * Joins the three private lists in a fixed order: Chat, then Completion, then Embedding. An ID
     * added to any of them reaches `all` with no other edits.
     */
    val allPrivate: List<LLMProfileID> = Chat.allPrivate + Completion.allPrivate + Embedding.allPrivate
    val all: List<LLMProfileID> = allPrivate + OpenAIProfileIDs.all

    object Chat {
        val allPrivate: List<LLMProfileID> = emptyList()
        val all: List<LLMProfileID> = allPrivate + OpenAIProfileIDs.Chat.all
    }

    object Completion {
        val allPrivate: List<LLMProfileID> = emptyList()
        val all: List<LLMProfileID> = allPrivate + OpenAIProfileIDs.Completion.all
    }

    object Embedding {
        val allPrivate: List<LLMProfileID> = emptyList()
        val all: List<LLMProfileID> = allPrivate + OpenAIProfileIDs.Embedding.all
    }
}
