/*
 * Holds the single public Google profile id in the Chat arrays.
 */
package ai.grazie.model.llm.profile

import ai.grazie.utils.multiplatform.SafeJsExport

/**
 * The public Google (Gemini) model profiles.
 */
@SafeJsExport
object GoogleProfileIDs {
    /**
     * Both getters return the same Chat array, not a copy.
     */
    val gemini get() = Chat.gemini
    val all get() = Chat.all

    object Chat {
        val geminiFlash2_0 = LLMProfileID("google-gemini-2-0-flash")

        val gemini = arrayOf(geminiFlash2_0)
        val all = gemini
    }
}
