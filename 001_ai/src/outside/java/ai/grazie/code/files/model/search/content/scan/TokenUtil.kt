package ai.grazie.code.files.model.search.content.scan

import ai.grazie.code.files.model.Documents
import ai.solromex.rag.base.files.DocumentProvider

/**
 * Finds the shortest range in the content that contains all the tokens from the query.
 * The algorithm for finding minimum possible range is based on two pointers moving along the content.
 * The first pointer is moving to the final set of tokens, and the second one is moving to the start of tokens that are already in the window.
 */
public fun findMinPossibleRange(
    content: String,
    distinctQueryTokens: Set<String>,
    ignoreCase: Boolean = false
): DocumentProvider.DocumentRange? {
    // Offsets from the lowercased copy are mapped onto the original content, which assumes
    // lowercasing keeps the string length.
    val contentForSearch = if (ignoreCase) content.lowercase() else content
    val currentWindow = hashMapOf<String, TokenOccurrence>()
    val nextTokens = hashMapOf<String, TokenOccurrence>()
    val nonEmptyTokens = distinctQueryTokens.filter { it.isNotBlank() }

    nonEmptyTokens.forEach { token ->
        val index = contentForSearch.indexOf(token)
        // If any token never occurs, no range can hold them all.
        if (index == -1) return null

        nextTokens[token] = TokenOccurrence(token, index, index + token.length)
    }

    var result: DocumentProvider.DocumentRange? = null

    // nextTokens holds the next unvisited occurrence of each token; the earliest one is always
    // pulled into the window, so the window slides left to right.
    while (nextTokens.isNotEmpty()) {
        // Once the window is full, if its earliest token has no later occurrence, moving right can
        // only widen the range, so the search stops.
        if (currentWindow.size == nonEmptyTokens.size) {
            val minOccurrence = currentWindow.values.minBy { it.start }.token
            if (!nextTokens.containsKey(minOccurrence)) {
                break
            }
        }

        val nextToken = nextTokens.minBy { it.value.start }.value

        nextTokens.remove(nextToken.token)

        // Searching from start plus one allows overlapping occurrences of the same token.
        val nextTokenIdx = contentForSearch.indexOf(nextToken.token, startIndex = nextToken.start + 1)
        if (nextTokenIdx > -1) {
            nextTokens[nextToken.token] = TokenOccurrence(nextToken.token, nextTokenIdx, nextTokenIdx + nextToken.token.length)
        }

        currentWindow[nextToken.token] = nextToken

        if (currentWindow.size == nonEmptyTokens.size) {
            val newRange = currentWindow.values.getDocumentRange(content)

            // Ties keep the earlier range. For tokens "a" and "b" in "a b a", ranges 0..3 and 2..5
            // both have size 3, so 0..3 is returned.
            if (result == null || newRange.getSize(content) < result.getSize(content)) {
                result = newRange
            }
        }
    }

    return result
}

private fun Collection<TokenOccurrence>.getDocumentRange(content: String): DocumentProvider.DocumentRange {
    val startOffset = this.minBy { it.start }.start
    val endOffset = this.maxBy { it.end }.end

    return DocumentProvider.DocumentRange(
        Documents.toPosition(startOffset, content),
        Documents.toPosition(endOffset, content)
    )
}

/**
 * Size is measured in character offsets between the two positions.
 */
private fun DocumentProvider.DocumentRange.getSize(content: String): Int {
    return Documents.toOffset(end, content) - Documents.toOffset(start, content)
}
