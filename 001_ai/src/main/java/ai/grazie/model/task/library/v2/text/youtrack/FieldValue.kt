package ai.grazie.model.task.library.v2.text.youtrack

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * A representation of FieldValue entity.
 */
@SafeJsExport
@Deprecated("A subject for removal in future releases.")
@Serializable
data class FieldValue(
  val name: String,
  val description: String,
)
