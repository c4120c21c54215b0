/*
 * Serializable payload for text-ai-agent; it encodes to an object with one text key.
 */
package ai.grazie.gen.tasks.text.aiAgent

import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.Serializable

@Serializable
@TaskJsExport
data class TextAiAgentTaskParams constructor(public val text: String)
