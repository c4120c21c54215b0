package ai.grazie.code.ml.common.strings

/**
 * Share of the second tokens that also occur among the first tokens
 */
object RecallSimilarity {
    fun calculate(str1: String, str2: String): Double {
        return calculate(str1.tokenize(), str2.tokenize())
    }

    fun calculate(tokens1: Collection<String>, tokens2: Collection<String>): Double {
        // Unlike the other measures, two empty inputs give 0.0 here, not 1.0.
        if (tokens1.isEmpty() || tokens2.isEmpty()) return 0.0
        // Only tokens1 is deduplicated for lookup; duplicates in tokens2 still count separately.
        val tokens1Set = tokens1.toSet()
        val matchingTokens = tokens2.count { it in tokens1Set }
        return matchingTokens.toDouble() / tokens2.size
    }
}
