package ai.grazie.model.llm.profile

import ai.grazie.utils.multiplatform.SafeJsExport

/**
 * The public Meta (Llama) model profiles; none is offered publicly at present.
 */
@SafeJsExport
object MetaProfileIDs {
    /**
     * An empty array, so combined lists get nothing from here.
     */
    val all: Array<LLMProfileID> = emptyArray()
}
