package ai.grazie.code.features.websearch

import ai.grazie.code.features.common.completion.AiCodeFeature
import ai.grazie.gen.tasks.text.webSearch.WebSearchTaskDescriptor
import ai.grazie.gen.tasks.text.webSearch.WebSearchTaskParams
import ai.grazie.model.task.SuspendableTasksService
import ai.grazie.model.task.id.TaskTag
import kotlinx.coroutines.flow.toList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Web search run as the gateway's web-search task through [executor].
 *
 * The task streams a JSON array of pages, each with its `title`, `url` and `snippet`.
 *
 * @param tag task tag, set to null for using the default task
 */
class TaskWebSearchFeature(
    private val executor: SuspendableTasksService,
    private val tag: TaskTag? = null,
) : WebSearchFeature, AiCodeFeature {
    override suspend fun search(query: String): List<WebSearchFeature.Result> {
        val call = WebSearchTaskDescriptor.createCallData(WebSearchTaskParams(query))
        // The streamed chunks are joined before parsing because the JSON array is only whole once
        // every chunk has arrived.
        val answer = executor.executeV2(call, tag).toList().joinToString("") { it.content }
        // If the answer is not a JSON array, parsing or jsonArray throws, so a malformed answer
        // fails the search.
        return Json.parseToJsonElement(answer).jsonArray.map { page ->
            val fields = page.jsonObject
            // A missing field becomes an empty string. A field holding an object or array throws.
            fun text(name: String) = fields[name]?.jsonPrimitive?.content.orEmpty()
            WebSearchFeature.Result(title = text("title"), url = text("url"), snippet = text("snippet"))
        }
    }
}
