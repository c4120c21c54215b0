/*
 * Scores strings by comparing their sets of distinct adjacent character pairs and returns a value
 * from 0.0 to 1.0.
 */
package ai.grazie.code.ml.common.strings

/**
 * Dice coefficient based string similarity measure over character bigrams
 */
object DiceSimilarity {
    fun calculate(str1: String, str2: String): Double {
        if (str1.isEmpty() && str2.isEmpty()) return 1.0

        val bigrams1 = getBigrams(str1)
        val bigrams2 = getBigrams(str2)

        val intersection = bigrams1.intersect(bigrams2).size
        val total = bigrams1.size + bigrams2.size

        return if (total == 0) 1.0 else (2.0 * intersection) / total
    }

    private fun getBigrams(s: String): Set<String> {
        // A string shorter than 2 becomes a set holding only itself, so "" against "ab" scores
        // 0.0.
        return if (s.length < 2) setOf(s) else s.windowed(2).toSet()
    }
}
