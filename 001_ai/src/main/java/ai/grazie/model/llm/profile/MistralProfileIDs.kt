package ai.grazie.model.llm.profile

import ai.grazie.utils.multiplatform.SafeJsExport

/**
 * The public Mistral model profiles; none is offered publicly at present.
 */
@SafeJsExport
object MistralProfileIDs {
    /**
     * Both parts are empty, so each read yields a new empty array.
     */
    val all get() = Chat.all + Completion.all

    object Chat {
        val all: Array<LLMProfileID> = emptyArray()
    }

    object Completion {
        val all: Array<LLMProfileID> = emptyArray()
    }
}
