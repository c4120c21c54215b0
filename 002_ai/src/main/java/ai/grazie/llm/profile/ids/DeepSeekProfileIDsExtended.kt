package ai.grazie.llm.profile.ids

import ai.grazie.model.llm.profile.DeepSeekProfileIDs
import ai.grazie.model.llm.profile.LLMProfileID

/**
 * Puts an empty private list in front of the shared DeepSeek IDs, so `all` equals the shared list.
 */
object DeepSeekProfileIDsExtended {
    val allPrivate: List<LLMProfileID> = emptyList()
    val all: List<LLMProfileID> = allPrivate + DeepSeekProfileIDs.all
}
