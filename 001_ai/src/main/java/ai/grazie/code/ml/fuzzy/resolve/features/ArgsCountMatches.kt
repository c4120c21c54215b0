package ai.grazie.code.ml.fuzzy.resolve.features

import ai.grazie.code.ml.fuzzy.resolve.utils.ParameterInfo
import ai.grazie.code.ml.fuzzy.resolve.utils.UsageInfo

/**
 * Checks whether a call's argument count fits the candidate's parameter list; a first parameter
 * named "self" is treated as implicit.
 */
object ArgsCountMatches {
    fun extract(
        usageInfo: UsageInfo,
        parameters: List<ParameterInfo>?
    ): Boolean {
        val arguments = usageInfo.arguments

        // If parameters is null, return false since we can't verify the arguments count
        if (parameters == null) {
            // Unknown parameters never count as a match.
            return false
        }

        // Count parameters with default values
        val defaultParamsCount = parameters.count { it.defaultValue != null }

        // Count variadic parameters
        val variadicParamsCount = parameters.count { it.isVariadic }

        // Check if first parameter is implicit (self)
        val firstParam = parameters.firstOrNull()
        // Only the first position counts, so a later "self" parameter is treated as an ordinary
        // one.
        val implicitParamsCount = if (firstParam?.name == "self") 1 else 0

        // Calculate if self is actually needed based on objectIdentifier
        val needsImplicitParam =
            implicitParamsCount > 0 && usageInfo.objectIdentifier.isNotEmpty()

        // Maximum number of arguments is the total number of parameters - self (if needed)
        val maxArgsCount = if (needsImplicitParam) {
            // With an object identifier present, "self" is bound by the receiver and takes no
            // argument.
            parameters.size - implicitParamsCount
        } else {
            parameters.size
        }

        // Calculate minimum required arguments as:
        // Total number of parameters
        // Minus parameters with default values
        // Minus variadic parameters
        // Minus self
        val minRequiredArgsCount =
            parameters.size - defaultParamsCount - variadicParamsCount - implicitParamsCount

        // Any variadic parameter removes the upper bound.
        val hasVariadicParams = parameters.any { it.isVariadic }

        // Example: (self, a, b=1) gives min 3-1-0-1 = 1; with an object identifier, max is 2.
        return if (hasVariadicParams) {
            arguments.size >= minRequiredArgsCount
        } else {
            // In other cases number of arguments can be in the range of [minRequiredArgsCount, maxArgsCount]
            arguments.size >= minRequiredArgsCount && arguments.size <= maxArgsCount
        }
    }
}
