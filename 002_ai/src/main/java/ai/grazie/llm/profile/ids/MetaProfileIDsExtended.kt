package ai.grazie.llm.profile.ids

import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.profile.MetaProfileIDs

/**
 * Puts an empty private list in front of the shared Meta IDs, so `all` equals the shared list.
 */
object MetaProfileIDsExtended {
    val allPrivate: List<LLMProfileID> = emptyList()
    val all: List<LLMProfileID> = allPrivate + MetaProfileIDs.all
}
