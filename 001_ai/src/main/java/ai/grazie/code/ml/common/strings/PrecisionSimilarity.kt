package ai.grazie.code.ml.common.strings

/**
 * Share of the first tokens that also occur among the second tokens
 */
object PrecisionSimilarity {
    fun calculate(str1: String, str2: String): Double {
        return calculate(str1.tokenize(), str2.tokenize())
    }

    fun calculate(tokens1: Collection<String>, tokens2: Collection<String>): Double {
        if (tokens1.isEmpty() && tokens2.isEmpty()) return 1.0
        if (tokens1.isEmpty() || tokens2.isEmpty()) return 0.0
        // Duplicates in tokens1 each count, so repeated matching tokens raise the share.
        val matchingTokens = tokens1.count { it in tokens2 }
        return matchingTokens.toDouble() / tokens1.size
    }
}
