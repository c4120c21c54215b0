/*
 * Holds the settings for a single-project dataset run, tagged "single" for serialization, and
 * builds its output file paths under outputDirectory.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset

import java.io.File
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization uses this name as the type discriminator when a Config subclass is encoded
 * or decoded polymorphically.
 */
@SerialName("single")
@Serializable
data class ConfigSingle(
    val projectRoot: String,
    val ijDefinitionsFile: String?,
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
    /**
     * File names are per project, so projectName "foo" gives
     * outputDirectory/foo_function_calls.jsonl.
     */
    fun getFunctionCallsFile(projectName: String): File =
        File(outputDirectory, "${projectName}_function_calls.jsonl")

    fun getFuzzyDefinitionsFile(projectName: String): File =
        File(outputDirectory, "${projectName}_fuzzy_definitions.jsonl")

    /**
     * Unlike the per-project files, repo.json and launchSetup.json have fixed names, so all
     * projects sharing an outputDirectory resolve to the same file.
     */
    fun getRepoInfoFile(): File =
        File(outputDirectory, "repo.json")

    val launchSetupFile: File
        get() = File(outputDirectory, "launchSetup.json")
}
