// Stands in for the EmbArk index service behind the API gateway: search over a repository at a revision and over
// dependencies, answered from an in-memory index a test fills, chunked by lines and ranked by word overlap with the
// query (part of GatewayStandIn).
package ai.grazie.gateway.standin

import ai.grazie.code.indexing.model.SourcePosition
import ai.grazie.code.indexing.model.search.DependencyId
import ai.grazie.code.indexing.model.search.SearchDependenciesResponse
import ai.grazie.code.indexing.model.search.SearchResponse
import ai.grazie.code.indexing.model.search.SearchResultWithContent
import ai.grazie.indexing.server.api.SearchAPI
import ai.grazie.utils.json.JSON
import com.sun.net.httpserver.HttpExchange
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.util.concurrent.ConcurrentHashMap

object EmbArkRoutes {
    /** The lines of one chunk. */
    const val CHUNK_LINES = 4

    // (repository, revision) -> relative path -> text
    private val repositories = ConcurrentHashMap<Pair<String, String>, Map<String, String>>()
    private val dependencies = ConcurrentHashMap<DependencyId, Map<String, String>>()

    /** Indexes [files] (relative path -> text) as [repository] at [revision]. */
    fun index(repository: String, revision: String, files: Map<String, String>) {
        repositories[repository to revision] = files
    }

    /** Indexes [files] (relative path -> text) as [dependency]. */
    fun index(dependency: DependencyId, files: Map<String, String>) {
        dependencies[dependency] = files
    }

    /** Answers when [route] is an EmbArk search; false for any other route. */
    internal fun serve(exchange: HttpExchange, route: String, body: String): Boolean {
        val bytes = when (route) {
            SearchAPI.Search.path -> {
                val request = JSON.Default.parse(SearchAPI.Search.Request.serializer(), body)
                val files = repositories[request.repository to request.revision]
                    ?: return exchange.notFound("no index of ${request.repository} at ${request.revision}")
                val found = search(files, request.text, request.minScore, request.maxResults)
                val response = SearchResponse(found.map { SearchResponse.SearchResult(it.sourcePosition, it.score) })
                JSON.Default.bytes(SearchAPI.Search.Response.serializer(), SearchAPI.Search.Response(response))
            }
            SearchAPI.SearchDependencies.path -> {
                val request = JSON.Default.parse(SearchAPI.SearchDependencies.Request.serializer(), body)
                val started = System.currentTimeMillis()
                val files = request.dependencies.flatMap { dependencies[it].orEmpty().entries }.associate { it.toPair() }
                val found = search(files, request.text, request.minScore, request.maxResults)
                val response = SearchDependenciesResponse(found, mapOf("search" to System.currentTimeMillis() - started))
                JSON.Default.bytes(SearchDependenciesResponse.serializer(), response)
            }
            else -> return false
        }
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
        return true
    }

    // The chunks of [files] sharing words with [text], best first; the score is the share of the query's words found
    private fun search(files: Map<String, String>, text: String, minScore: Double, maxResults: Int): List<SearchResultWithContent> {
        val query = words(text)
        if (query.isEmpty()) return emptyList()
        return files.flatMap { (path, content) ->
            chunks(content).map { (start, chunk) ->
                SearchResultWithContent(position(path, start, start + chunk.length), (query intersect words(chunk)).size.toDouble() / query.size, chunk)
            }
        }.filter { it.score > 0.0 && it.score >= minScore }.sortedByDescending { it.score }.take(maxResults)
    }

    // The text in pieces of CHUNK_LINES lines, each with its start offset; the line ends stay in the pieces
    private fun chunks(content: String): List<Pair<Int, String>> {
        val lines = Regex(".*(\n|$)").findAll(content).map { it.value }.filter { it.isNotEmpty() }.toList()
        var offset = 0
        return lines.chunked(CHUNK_LINES).map { it.joinToString("") }.map { chunk -> (offset to chunk).also { offset += chunk.length } }
    }

    private fun words(text: String): Set<String> = Regex("\\w+").findAll(text.lowercase()).map { it.value }.toSet()

    // SourcePosition has only a private constructor; it is made through its serial form
    private fun position(path: String, start: Int, end: Int): SourcePosition = JSON.Default.json.decodeFromJsonElement(
        SourcePosition.serializer(),
        buildJsonObject { put("relativePath", path); put("startOffset", start); put("endOffset", end) },
    )

    private fun HttpExchange.notFound(text: String): Boolean {
        val bytes = text.encodeToByteArray()
        responseHeaders.add("Content-Type", "text/plain")
        sendResponseHeaders(404, bytes.size.toLong())
        responseBody.use { it.write(bytes) }
        return true
    }
}
