/*
 * Holds the settings for the "llm_multi" dataset configuration, read and written through
 * kotlinx.serialization as a Config subtype.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * With kotlinx.serialization, every field lacking a default must appear in the input, including
 * the nullable ijDefinitionsRoot.
 */
@Serializable
@SerialName("llm_multi")
data class ConfigLLMMulti(
    val allProjectsRoot: String,
    val ijDefinitionsRoot: String?,
    val outputDirectory: String,
    val languages: List<String>,
    val minDefinitions: Int = 2, val maxDefinitions: Int = 50,
    val labeledOnly: Boolean = true,
    val useDefaultValues: Boolean,
    val maxFileDepth: Int = Int.MAX_VALUE, val maxFilesProcessed: Int = Int.MAX_VALUE,
    val usageSnippetSize: Int, val definitionSnippetSize: Int, val returnSnippetSize: Int,
) : Config()
