/*
 * Holds one definition's location, language, order in fuzzy results, parameter names, modifiers
 * and numeric similarity scores as a single immutable value that kotlinx.serialization can encode
 * and decode.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset

import kotlinx.serialization.Serializable

/**
 * The serialization plugin generates the serializer, so property names become the encoded keys and
 * renaming one changes the format.
 */
@Serializable
data class DefinitionInfo(
    val definitionFilePath: String,
    val caretOffset: Int,
    val definitionLine: Int,
    val definitionColumn: Int,
    val definitionLanguage: String,
    val isIJDefinition: Boolean?,
    val orderInFuzzy: Int,
    val parameterNames: List<String?>,
    val parentClassIdentifier: String,
    val argsCountMatches: Boolean,
    val fileTreeDistance: Int,
    val importJaccardSimilarity: Double,
    val hasExplicitImport: Boolean,
    val classObjectSimilarityEditex: Double,
    val classObjectSimilarityJaccard: Double,
    val classObjectSimilarityDice: Double,
    val filePathsRecallSimilarity: Double,
    val argsParamsPrecisionSimilarity: Double,
    val modifiers: List<String>,
    val isOverride: Boolean,
    val isPrivate: Boolean,
    val isProtected: Boolean
) {
    /**
     * The plugin puts the generated serializer() on this companion, where extension functions can
     * also be attached.
     */
    companion object
}
