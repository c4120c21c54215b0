package ai.grazie.code.files.model.search.content.scan

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents

/**
 * Describes a token occurred on [start]..[end] in some document.
 */
private data class TokenOccurrence(val token: String, val start: Int, val end: Int)

/**
 * Finds the minimum possible range in [content] that includes all tokens from [distinctQueryTokens] and ignore case if [ignoreCase] set to true
 * and null if [content] doesn't contain some of the tokens
 */
fun findMinPossibleRange(
    content: String,
    distinctQueryTokens: Set<String>,
    ignoreCase: Boolean = false,
) : DocumentProvider.DocumentRange? {
    val contentForSearch = if (ignoreCase) content.lowercase() else content
    // you can think of nextTokens as a priority collection storing [len(tokens)] items sorted by the order they appear
    // in the document
    val currentWindow = HashMap<String, TokenOccurrence>()
    val nextTokens = HashMap<String, TokenOccurrence>()
    /**
     * Blank tokens are ignored; if every token is blank, the loop never runs and null is returned.
     */
    val nonEmptyTokens = distinctQueryTokens.filterNot { it.isBlank() }

    for (token in nonEmptyTokens) {
        val index = contentForSearch.indexOf(token)
        // One absent token makes any covering range impossible.
        if (index == -1) return null
        nextTokens[token] = TokenOccurrence(token, index, index + token.length)
    }

    // greedily trim the smallest window that contain all occurrences of tokens
    var result: DocumentProvider.DocumentRange? = null
    while (nextTokens.isNotEmpty()) {
        if (currentWindow.size == nonEmptyTokens.size) {
            // trim the leftmost token occurrence of the current smallest window and see what happens
            val minOccurrence = currentWindow.values.minBy { it.start }
            // If the leftmost occurrence in the window has no later occurrence, moving past it can
            // only widen the window, so no smaller range can follow.
            if (!nextTokens.contains(minOccurrence.token)) break
        }

        val nextEntry = nextTokens.minBy { it.value.start }
        val nextToken = nextEntry.value
        nextTokens.remove(nextToken.token)
        // Searching from start + 1 rather than end allows overlapping occurrences, e.g. "aa" in
        // "aaa" at 0 and 1.
        val nextTokenIdx = contentForSearch.indexOf(nextToken.token, nextToken.start + 1)
        if (nextTokenIdx > -1) {
            nextTokens[nextToken.token] = TokenOccurrence(nextToken.token, nextTokenIdx, nextTokenIdx + nextToken.token.length)
        }
        // Overwriting keeps only the latest occurrence of each token, so the window is always the
        // tightest span ending at this token.
        currentWindow[nextToken.token] = nextToken

        if (currentWindow.size == nonEmptyTokens.size) {
            val newRange: DocumentProvider.DocumentRange = getDocumentRange(currentWindow.values, content)

            // The strict comparison keeps the earliest of equally sized ranges, e.g. "a b a" with
            // {a, b} gives 0..3, not 2..5.
            if (result == null || getSize(newRange, content) < getSize(result, content)) {
                result = newRange
            }
        }
    }

    return result
}

private fun getSize(range: DocumentProvider.DocumentRange, content: String): Int =
    Documents.toOffset(range.end, content) - Documents.toOffset(range.start, content)

private fun getDocumentRange(
    window: Collection<TokenOccurrence>,
    content: String
): DocumentProvider.DocumentRange {
    val startOffset = window.minBy { it.start }.start
    val endOffset = window.maxBy { it.end }.end
    return DocumentProvider.DocumentRange(Documents.toPosition(startOffset, content), Documents.toPosition(endOffset, content))
}
