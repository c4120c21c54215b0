/*
 * Wraps a text string as serializable task stream data, overriding the base content property.
 */
package ai.grazie.model.task.data

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

@SafeJsExport
@Serializable
public data class TaskStreamText(override val content: String): TaskStreamData()
