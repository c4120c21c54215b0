/*
 * Serializable, JS-exported wrapper around a single search question string.
 */
package ai.grazie.code.indexing.model.search

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

@Serializable
@SafeJsExport
data class SearchQuestion(
    val question: String,
)
