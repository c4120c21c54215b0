/*
 * Wraps web scrape params, a URL and an optional cache flag, into a task call under the fixed task
 * name.
 */
package ai.grazie.gen.tasks.text.webCrawl

import ai.grazie.model.task.api.TaskCall
import ai.grazie.model.task.api.TaskCallDescriptor
import ai.grazie.model.task.mpp.TaskJsExport

@TaskJsExport
object WebScrapeTaskDescriptor : TaskCallDescriptor {
	override val taskName: String = "web-scrape"
	/**
	 * Encodes with the default Json instance. Because of EncodeDefault, useCache is written even
	 * when left null. A result that is not a JSON object throws IllegalStateException.
	 */
	fun createCallData(parameters: WebScrapeTaskParams): TaskCall =
		TaskCall(
			taskName = taskName,
			parameters = kotlinx.serialization.json.Json.encodeToJsonElement(WebScrapeTaskParams.serializer(), parameters)
				.let { it as? kotlinx.serialization.json.JsonObject }
				?: error("Serialized `WebScrapeTaskParams` is not a JsonObject"),
		)
}
