/*
 * Checks whether the line around an offset has any non-blank text, and gathers a text's distinct
 * trimmed non-empty lines.
 */
package ai.grazie.code.features.common

import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.TextRange

fun containingLineIsNotBlank(text: String, offset: Int): Boolean {
    val begin = Documents.getCurrentLineBeginning(text, offset)
    val end = Documents.getCurrentLineEndExclusive(text, offset, false)
    return Documents.isNotBlank(TextRange(begin, end), text)
}

/**
 * Lines are trimmed before deduplication, so "a\n  a \n\n" gives {"a"}.
 */
fun CharSequence.uniqueLines() = lineSequence().map { it.trim() }.filter { it.isNotEmpty() }.toSet()
