/*
 * Scores how well a call's argument identifiers match a candidate's parameter names by handing
 * both, as token sets, to PrecisionSimilarity.
 */
package ai.grazie.code.ml.fuzzy.resolve.features

import ai.grazie.code.ml.common.strings.PrecisionSimilarity
import ai.grazie.code.ml.fuzzy.resolve.utils.ArgumentInfo
import ai.grazie.code.ml.fuzzy.resolve.utils.ParameterInfo

object ArgsParamsPrecisionSimilarity {
    fun calculate(
        arguments: List<ArgumentInfo>,
        parameters: List<ParameterInfo>
    ): Double {
        // Null identifiers become empty strings, and toSet drops duplicates, so several null
        // arguments count as one empty token.
        val argsTokens = arguments
            .map { it.identifiers ?: "" }
            .toSet()

        val paramsTokens = parameters
            .map { it.name ?: "" }
            .toSet()

        return PrecisionSimilarity.calculate(argsTokens, paramsTokens)
    }
}
