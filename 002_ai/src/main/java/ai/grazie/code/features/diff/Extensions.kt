/*
 * Line-based helpers that diff two strings and render the result as unified diff text.
 */
package ai.grazie.code.features.diff

import ai.grazie.code.features.diff.algorithms.MyersDiffAlgorithm
import ai.grazie.code.features.diff.serialization.UnifiedDiffSerializer

/**
 * Splits only on \n, so "a\n" becomes the lines [a, ""], with a final empty element.
 */
fun DiffAlgorithm<String>.diff(old: String, new: String) =
    diff(old.split("\n"), new.split("\n"))

fun diff(old: String, new: String) = MyersDiffAlgorithm.string.diff(old, new)

fun Diff<String>.toUnifiedDiff() = UnifiedDiffSerializer.string.serialize(this)
