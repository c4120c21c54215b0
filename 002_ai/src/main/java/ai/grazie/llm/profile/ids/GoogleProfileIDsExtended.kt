/*
 * Adds one private Gemini ID to the shared Google lists. The outer object reads its private lists
 * from Chat, and each combined list puts the private IDs first.
 */
package ai.grazie.llm.profile.ids

import ai.grazie.model.llm.profile.GoogleProfileIDs
import ai.grazie.model.llm.profile.LLMProfileID

object GoogleProfileIDsExtended {
    val geminiPrivate: List<LLMProfileID> = Chat.geminiPrivate
    val gemini: List<LLMProfileID> = geminiPrivate + GoogleProfileIDs.gemini
    val allPrivate: List<LLMProfileID> = Chat.allPrivate
    val all: List<LLMProfileID> = allPrivate + GoogleProfileIDs.all

    object Chat {
        val gemini3_0: LLMProfileID = LLMProfileID("google-gemini-3-0")
        /**
         * `gemini3_0` must stay above this line: initializers run top to bottom, so a later
         * declaration would put null here.
         */
        val geminiPrivate = listOf(gemini3_0)
        val gemini: List<LLMProfileID> = geminiPrivate + GoogleProfileIDs.Chat.gemini
        val allPrivate: List<LLMProfileID> = geminiPrivate
        val all: List<LLMProfileID> = allPrivate + GoogleProfileIDs.Chat.all
    }
}
