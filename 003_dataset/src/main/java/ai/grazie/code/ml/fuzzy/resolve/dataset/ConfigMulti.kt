/*
 * Holds the serializable settings for a multi-project dataset run; fields with defaults may be
 * left out of the input, while the other fields, including nullable ijDefinitionsRoot, are
 * required.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When serialized polymorphically as a Config, "multi" is the type name that selects this class.
 */
@Serializable
@SerialName("multi")
data class ConfigMulti(
    val allProjectsRoot: String,
    val ijDefinitionsRoot: String?,
    val outputDirectory: String,
    val languages: List<String>,
    val features: List<String> = listOf("*"),
    val minDefinitions: Int = 2,
    val maxDefinitions: Int = 50,
    val labeledOnly: Boolean = true,
    val useDefaultValues: Boolean,
    val maxFileDepth: Int = Int.MAX_VALUE,
    val maxFilesProcessed: Int = Int.MAX_VALUE,
) : Config() {
    companion object
}
