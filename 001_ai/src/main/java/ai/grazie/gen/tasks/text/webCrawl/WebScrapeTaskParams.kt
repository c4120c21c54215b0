package ai.grazie.gen.tasks.text.webCrawl

import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * A null useCache still appears in the JSON as an explicit null, because of EncodeDefault.
 */
@Serializable
@TaskJsExport
data class WebScrapeTaskParams(
	val url: String,
	// Always serialized, even when left at its default
	@EncodeDefault
	val useCache: Boolean? = null,
)
