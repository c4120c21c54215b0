/*
 * Serializable record pairing one usage reference with its candidate definitions.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset

import kotlinx.serialization.Serializable

@Serializable
data class IJDataPoint(
    val reference: IJUsageInfo,
    val definitions: List<IJDefinitionInfo>
) {
    /**
     * Colon-joined file path, line and offset, e.g. "A.kt:3:40".
     */
    val uniqueKey: String
        get() = reference.filePath + ":" + reference.line + ":" + reference.offset
}
