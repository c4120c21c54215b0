/*
 * Serializable usage location record with the same four fields as IJDefinitionInfo.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset

import kotlinx.serialization.Serializable

@Serializable
data class IJUsageInfo(
    val filePath: String,
    val line: Int,
    val offset: Int,
    val name: String,
)
