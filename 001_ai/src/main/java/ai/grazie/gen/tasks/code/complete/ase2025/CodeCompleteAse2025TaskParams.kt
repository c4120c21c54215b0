/*
 * Request parameters for the code completion task, serialized to JSON by the descriptor's
 * createCallData.
 */
package ai.grazie.gen.tasks.code.complete.ase2025

import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

@OptIn(ExperimentalSerializationApi::class)
@Serializable
@TaskJsExport
public data class CodeCompleteAse2025TaskParams(
    val prefix: String,
    val suffix: String,
    val language: Language,
    val filepath: String,
    val maxLength: Int,
    val stopToken: String?,
    val useControl: Boolean,
    @EncodeDefault
    val context: List<ContextItem>? = null,
    @EncodeDefault
    val generateIndents: Boolean? = true,
) {
    /**
     * The default enum serializer writes each constant's name, which here equals value.
     */
    @Serializable
    public enum class Language(public val value: String) {
        KOTLIN("KOTLIN"),
        PYTHON("PYTHON"),
    }
}
