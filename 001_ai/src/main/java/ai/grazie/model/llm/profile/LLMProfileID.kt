/*
 * Wraps a single id string in a serializable, JS-exportable type whose text form is just the id.
 */
package ai.grazie.model.llm.profile

import ai.grazie.utils.StringValueClassSerializer
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

@SafeJsExport
@Serializable(with = LLMProfileID.Serializer::class)
public data class LLMProfileID(public val id: String) {
    /**
     * Decodes by passing the string to the constructor and encodes by reading id back.
     */
    public object Serializer : StringValueClassSerializer<LLMProfileID>("LLMProfileID", { LLMProfileID(it) }, { it.id })

    /**
     * Overrides the data-class default, which would print LLMProfileID(id=...).
     */
    override fun toString(): String = id
}
