package ai.grazie.model.task.library.v2.text.youtrack

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * A representation of Ticket entity.
 */
@SafeJsExport
@Deprecated("A subject for removal in future releases.")
@Serializable
data class Ticket(
  val summary: String,
  val description: String,
)
