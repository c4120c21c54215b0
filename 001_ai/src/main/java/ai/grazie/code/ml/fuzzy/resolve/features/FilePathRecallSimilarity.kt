/*
 * Tokenizes the usage and definition file paths with the same flag and scores their overlap with
 * RecallSimilarity, usage tokens first.
 */
package ai.grazie.code.ml.fuzzy.resolve.features

import ai.grazie.code.ml.common.strings.RecallSimilarity
import ai.grazie.code.ml.common.strings.tokenize

object FilePathRecallSimilarity {
    fun calculate(
        usageFilePath: String,
        definitionFilePath: String,
    ): Double = RecallSimilarity.calculate(
        usageFilePath.tokenize(true),
        definitionFilePath.tokenize(true)
    )
}
