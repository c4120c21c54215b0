/*
 * Serializable record locating a named definition by file path, line and offset.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset

import kotlinx.serialization.Serializable

@Serializable
data class IJDefinitionInfo(
    val filePath: String,
    val line: Int,
    val offset: Int,
    val name: String
)
