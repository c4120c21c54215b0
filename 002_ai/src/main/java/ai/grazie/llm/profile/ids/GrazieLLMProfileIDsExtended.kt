package ai.grazie.llm.profile.ids

import ai.grazie.model.llm.profile.GrazieLLMProfileIDs
import ai.grazie.model.llm.profile.LLMProfileID

/**
 * Puts an empty private list in front of the shared Grazie IDs, so `all` equals the shared list.
 */
object GrazieLLMProfileIDsExtended {
    val allPrivate: List<LLMProfileID> = emptyList()
    val all: List<LLMProfileID> = allPrivate + GrazieLLMProfileIDs.all
}
