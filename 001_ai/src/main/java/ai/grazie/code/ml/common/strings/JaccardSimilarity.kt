/*
 * Splits both strings into tokens and scores them by distinct shared tokens over all distinct
 * tokens, giving 1.0 when both are empty.
 */
package ai.grazie.code.ml.common.strings

/**
 * Jaccard index based string similarity measure
 */
object JaccardSimilarity {
    fun calculate(str1: String, str2: String): Double {
        return calculate(str1.tokenize(), str2.tokenize())
    }

    fun calculate(tokens1: Collection<String>, tokens2: Collection<String>): Double {
        if (tokens1.isEmpty() && tokens2.isEmpty()) return 1.0

        val tokens1Set = tokens1.toSet()
        val tokens2Set = tokens2.toSet()

        val intersection = tokens1Set.intersect(tokens2Set).size
        val union = tokens1Set.union(tokens2Set).size

        // Example: [a,b,b] and [b,c] give sets {a,b} and {b,c}, so the score is 1/3.
        return if (union == 0) 1.0 else intersection.toDouble() / union
    }
}
