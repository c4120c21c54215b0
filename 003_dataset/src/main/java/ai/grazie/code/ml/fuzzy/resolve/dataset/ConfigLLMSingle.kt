/*
 * Holds the settings for one dataset run and builds its output file paths inside outputDirectory.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset

import java.io.File

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties without defaults, such as usageSnippetSize, must be present when deserializing; the
 * others fall back to the values shown.
 */
@Serializable
@SerialName("llm_single")
data class ConfigLLMSingle (
    val projectRoot: String,
    val ijDefinitionsFile: String?,
    val outputDirectory: String,
    val languages: List<String>,
    val minDefinitions: Int = 2,
    val maxDefinitions: Int = 50,
    val labeledOnly: Boolean = true,
    val useDefaultValues: Boolean,
    val maxFileDepth: Int = Int.MAX_VALUE,
    val maxFilesProcessed: Int = Int.MAX_VALUE,
    val usageSnippetSize: Int,
    val definitionSnippetSize: Int,
    val returnSnippetSize: Int,
): Config() {
    /**
     * The name is prefixed with projectName, so project foo gives foo_function_calls.jsonl and
     * several projects can share one directory.
     */
    fun getFunctionCallsFile(projectName: String): File = File(outputDirectory, "${projectName}_function_calls.jsonl")
    fun getFuzzyDefinitionsFile(projectName: String): File = File(outputDirectory, "${projectName}_fuzzy_definitions.jsonl")
    /**
     * Unlike the per-project files, these names have no project prefix.
     */
    val repoInfoFile: File get() = File(outputDirectory, "repo.json")
    val launchSetupFile: File get() = File(outputDirectory, "launchSetup.json")
}
