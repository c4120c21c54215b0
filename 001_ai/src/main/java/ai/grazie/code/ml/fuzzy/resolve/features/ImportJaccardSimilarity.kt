/*
 * Scores each import's package against the definition's location with Jaccard similarity and keeps
 * the best score, or 0.0 when there are no imports.
 */
package ai.grazie.code.ml.fuzzy.resolve.features

import ai.grazie.code.ml.common.strings.JaccardSimilarity
import ai.grazie.code.ml.fuzzy.resolve.utils.ImportInfo

object ImportJaccardSimilarity {
    fun extract(
        imports: List<ImportInfo>,
        definitionPath: String
    ): Double {
        // Drops everything up to the first slash and the last extension, so "src/a/b/C.py" gives
        // "a/b/C".
        val definitionPackage = definitionPath
            .substringAfter('/')
            .substringBeforeLast('.')

        val importSimilarities = imports.map { import ->
            val importPackage = import.packageString.replace('.', '/')

            JaccardSimilarity.calculate(importPackage, definitionPackage)
        }

        return importSimilarities.maxOrNull() ?: 0.0
    }
}
