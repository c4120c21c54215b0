/*
 * Describes one serializable record pairing a usage's file position, language, name, source lines
 * and imports with its list of definitions.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset.llm

import kotlinx.serialization.Serializable

@Serializable
data class LLMFuzzyResolveDataPoint(
    val usageFilePath: String,
    val usageOffset: Int,
    val usageLine: Int,
    val usageColumn: Int,

    val usageLanguage: String,
    val usageName: String,

    val usageLines: List<String>,
    val imports: List<String>,

    val definitions: List<LLMDefinitionInfo>
)
