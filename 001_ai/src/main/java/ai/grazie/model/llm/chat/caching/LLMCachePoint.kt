/*
 * Serializable value type holding one integer index, compared by value as a data class.
 */
package ai.grazie.model.llm.chat.caching

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

@Serializable
@SafeJsExport
public data class LLMCachePoint(
    val index: Int
)
