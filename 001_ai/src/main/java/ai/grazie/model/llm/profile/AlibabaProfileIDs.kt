/*
 * Groups the public Alibaba profile ids into chat and completion arrays, which the outer all
 * joins.
 */
package ai.grazie.model.llm.profile

import ai.grazie.utils.multiplatform.SafeJsExport

/**
 * The public Alibaba (Qwen) model profiles.
 */
@SafeJsExport
object AlibabaProfileIDs {
    /**
     * A getter, so each read builds a new array of five: the four chat ids, then the completion
     * id.
     */
    val all get() = Chat.all + Completion.all

    object Chat {
        val qwenMax = LLMProfileID("alibaba-qwen-max")
        val qwenMaxLong = LLMProfileID("alibaba-qwen-max-long")
        val qwenPlus = LLMProfileID("alibaba-qwen-plus")
        val qwenTurbo = LLMProfileID("alibaba-qwen-turbo")

        val all = arrayOf(qwenMax, qwenMaxLong, qwenPlus, qwenTurbo)
    }

    object Completion {
        val codeCompletion = LLMProfileID("alibaba-code-completion")

        val all = arrayOf(codeCompletion)
    }
}
