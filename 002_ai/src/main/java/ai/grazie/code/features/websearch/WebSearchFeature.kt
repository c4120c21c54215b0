package ai.grazie.code.features.websearch

/**
 * Web search as the host provides it: the pages found for a query.
 */
interface WebSearchFeature {
    /**
     * An empty list means no pages were found.
     */
    suspend fun search(query: String): List<Result>

    /** A page found: its [title], [url] and a [snippet] of its text. */
    data class Result(val title: String, val url: String, val snippet: String)
}
