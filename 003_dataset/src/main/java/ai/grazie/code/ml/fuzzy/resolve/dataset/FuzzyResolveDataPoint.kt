/*
 * Holds one serializable record linking a usage's location, language, name, arguments and imports
 * to an object identifier and its definitions.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset

import ai.grazie.code.ml.fuzzy.resolve.utils.ArgumentInfo
import ai.grazie.code.ml.fuzzy.resolve.utils.ImportInfo
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * ArgumentInfo and ImportInfo are marked contextual, so the serialization format in use must
 * register serializers for them or encoding and decoding fail.
 */
@Serializable
data class FuzzyResolveDataPoint(
    val usageFilePath: String,
    val usageOffset: Int,
    val usageLine: Int,
    val usageColumn: Int,
    val usageLanguage: String,
    val usageName: String,
    val arguments: List<@Contextual ArgumentInfo>,
    val imports: List<@Contextual ImportInfo>,
    val objectIdentifier: String,
    val definitions: List<DefinitionInfo>
)
