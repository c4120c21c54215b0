/*
 * Splits a character sequence into non-empty tokens with their ranges, where each character the
 * predicate accepts is a separator that is dropped. The public overloads only build that predicate
 * from a char set or a regex list. The String forms collect the lazy sequence into a list.
 */
package ai.grazie.nlp.utils

import ai.grazie.text.TextRange
import ai.grazie.text.withOffset

private fun Sequence<Char>.splitWithRanges(
    shouldSplit: (Char) -> Boolean,
    addSeparatorsToRange: Boolean = true
): Sequence<Pair<TextRange, String>> = sequence {
    var start = 0
    var cur = 0
    val tokenBuilder = java.lang.StringBuilder()
    // Counts every separator seen so far, so subtracting it maps ranges onto the text with
    // separators removed; for example, "a,b" yields b at (2,3), or at (1,2) when
    // addSeparatorsToRange is false.
    var totalSeps = 0
    for (char in this@splitWithRanges) {
        if (shouldSplit(char)) {
            val range = TextRange(start, cur)

            // Leading or adjacent separators leave start equal to cur, so no empty token is
            // emitted.
            if (!range.isEmpty()) {
                yield(Pair(
                    if (addSeparatorsToRange) range
                    else range.withOffset(-totalSeps),
                    tokenBuilder.toString()
                ))

                tokenBuilder.clear()
            }
            totalSeps++
            start = cur + 1
        } else {
            tokenBuilder.append(char)
        }
        cur++
    }

    if (start < cur) {
        val range = TextRange(start, cur)
        if (!range.isEmpty())
            yield(Pair(
                if (addSeparatorsToRange) range
                else range.withOffset(-totalSeps),
                tokenBuilder.toString()
            ))
    }
}

fun Sequence<Char>.splitWithRanges(
    delimiter: CharArray,
    addSeparatorsToRange: Boolean = true
): Sequence<Pair<TextRange, String>> {
    val delimiters = delimiter.toSet()
    return splitWithRanges({ it in delimiters }, addSeparatorsToRange)
}

fun Sequence<Char>.splitWithRanges(
    delimiter: Array<Regex>,
    addSeparatorsToRange: Boolean = true
): Sequence<Pair<TextRange, String>> {
    // Each regex must match the whole one-character string.
    return splitWithRanges({ char -> delimiter.any { it.matches(char.toString()) } }, addSeparatorsToRange)
}


fun String.splitWithRanges(
    delimiter: CharArray,
    addSeparatorsToRange: Boolean = true
): List<Pair<TextRange, String>> {
    return this.asSequence().splitWithRanges(delimiter, addSeparatorsToRange).toList()
}

fun String.splitWithRanges(
    delimiter: Array<Regex>,
    addSeparatorsToRange: Boolean = true
): List<Pair<TextRange, String>> {
    return this.asSequence().splitWithRanges(delimiter, addSeparatorsToRange).toList()
}
