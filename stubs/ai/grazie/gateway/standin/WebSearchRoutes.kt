// Stands in for the web search task behind the API gateway: the pages of a small in-memory corpus that match the
// query's words (part of GatewayStandIn).
package ai.grazie.gateway.standin

import ai.grazie.api.gateway.api.task.TaskAPI
import ai.grazie.utils.json.JSON
import com.sun.net.httpserver.HttpExchange
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

internal object WebSearchRoutes {
    /** A page of the corpus: its [title], [url] and [text]. */
    data class Page(val title: String, val url: String, val text: String)

    /** The pages searched; tests fill it. */
    val pages: MutableList<Page> = java.util.Collections.synchronizedList(mutableListOf())

    /** Streams the pages found as a JSON array, one page per event, when [route] is the web-search task. */
    fun serve(exchange: HttpExchange, route: String, body: String): Boolean {
        if (route != TaskAPI.Stream.V5("web-search").path) return false
        val query = JSON.Default.parse(TaskAPI.Stream.V5.Request.serializer(), body).parameters.data["query"]?.jsonPrimitive?.content.orEmpty()
        val pieces = search(query).mapIndexed { i, page -> (if (i == 0) "[" else ",") + page }.ifEmpty { listOf("[") } + "]"
        exchange.responseHeaders.add("Content-Type", "text/event-stream")
        exchange.sendResponseHeaders(200, 0)
        exchange.responseBody.bufferedWriter().use { out ->
            pieces.forEach { out.write("data: {\"type\":\"Content\",\"content\":${JsonPrimitive(it)}}\n\n"); out.flush() }
            out.write("data: end\n\n")
        }
        return true
    }

    // The pages holding any word of the query, those with the most words first; the snippet is the first sentence
    // holding one.
    private fun search(query: String): List<JsonObject> {
        val words = query.lowercase().split(Regex("\\W+")).filter { it.isNotEmpty() }.toSet()
        fun wordsOf(text: String) = text.lowercase().split(Regex("\\W+")).toSet()
        return pages.toList()
            .map { page -> page to (words intersect wordsOf(page.title + " " + page.text)).size }
            .filter { it.second > 0 }
            .sortedByDescending { it.second }
            .map { (page, _) ->
                val sentences = page.text.split(Regex("(?<=[.!?])\\s+"))
                val snippet = sentences.firstOrNull { (wordsOf(it) intersect words).isNotEmpty() } ?: sentences.first()
                JsonObject(mapOf("title" to JsonPrimitive(page.title), "url" to JsonPrimitive(page.url), "snippet" to JsonPrimitive(snippet)))
            }
    }
}
