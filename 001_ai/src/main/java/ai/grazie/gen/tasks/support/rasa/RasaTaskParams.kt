/*
 * Serializable payload for the rasa task; its single field encodes under the message key.
 */
package ai.grazie.gen.tasks.support.rasa

import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.Serializable

@Serializable
@TaskJsExport
data class RasaTaskParams constructor(public val message: String)
