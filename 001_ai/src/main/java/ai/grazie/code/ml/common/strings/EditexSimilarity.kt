/*
 * Uses dynamic programming to find a weighted edit distance, then turns it into a similarity by
 * dividing by the combined length. Deletions and insertions cost 1, and a substitution costs 0, 1
 * or 2.
 */
package ai.grazie.code.ml.common.strings

/**
 * Editex edit distance string similarity measure
 */
object EditexSimilarity {
    /**
     * Only lowercase letters have groups, so differing uppercase or other characters always cost
     * 2.
     */
    private val charGroups = mapOf(
        'a' to "a",
        'b' to "bp",
        'c' to "ckqs",
        'd' to "dt",
        'e' to "e",
        'f' to "fpv",
        'g' to "gkqx",
        'h' to "h",
        'i' to "i",
        'j' to "jkqx",
        'k' to "ckqx",
        'l' to "l",
        'm' to "mn",
        'n' to "nm",
        'o' to "o",
        'p' to "bpv",
        'q' to "ckqsx",
        'r' to "r",
        's' to "ckqsx",
        't' to "dt",
        'u' to "u",
        'v' to "fpv",
        'w' to "w",
        'x' to "ckqsx",
        'y' to "y",
        'z' to "sz"
    )

    fun calculate(str1: String, str2: String): Double {
        if (str1.isEmpty() && str2.isEmpty()) return 1.0

        val m = str1.length
        val n = str2.length
        val dp = Array(m + 1) { IntArray(n + 1) }

        // A prefix against an empty string needs one deletion or insertion per character.
        for (i in 0..m) dp[i][0] = i
        for (j in 0..n) dp[0][j] = j

        for (i in 1..m) {
            for (j in 1..n) {
                val char1 = str1[i - 1]
                val char2 = str2[j - 1]

                val substitutionCost = if (char1 == char2) {
                    0
                } else {
                    val group1 = charGroups[char1]
                    // Only char1's group is checked: 'p' to 'v' costs 1, but 'b' to 'v' costs 2.
                    if (group1 != null && group1.contains(char2)) 1 else 2
                }

                dp[i][j] = minOf(
                    dp[i - 1][j] + 1, // deletion
                    dp[i][j - 1] + 1, // insertion
                    dp[i - 1][j - 1] + substitutionCost // substitution
                )
            }
        }

        val distance = dp[m][n].toDouble()
        // A substitution never costs more than a deletion plus an insertion, so the distance is at
        // most m+n and the result stays within 0.0 to 1.0; "dog" against "tog" gives 1-1/6≈0.83.
        val maxPossibleDistance = (m + n).toDouble()
        return 1.0 - (distance / maxPossibleDistance)
    }
}
