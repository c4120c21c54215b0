package ai.grazie.code.ml.fuzzy.resolve.dataset.llm

import kotlinx.serialization.Serializable

/**
 * Information about a definition that an LLM is asked to resolve.
 */
@Serializable
data class LLMDefinitionInfo(
    /** Path to the file where the definition was found. */
    val definitionFilePath: String,
    /** Caret offset. */
    val caretOffset: Int,
    /** Line number of the definition in the file. */
    val definitionLine: Int,
    /** Column number of the definition start. */
    val definitionColumn: Int,
    /** Language of the definition file. */
    val definitionLanguage: String,
    /** Whether this is an IJ definition; null when unknown. */
    val isIJDefinition: Boolean?,
    /** Lines from the definition. */
    val definitionLines: List<String>,
    /** Return lines of the definition. */
    val definitionReturnLines: List<String>,
)
