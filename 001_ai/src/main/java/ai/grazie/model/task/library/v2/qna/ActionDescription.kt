/*
 * Deprecated serializable data value pairing an action identifier with a shortcut string, compared
 * by value.
 */
package ai.grazie.model.task.library.v2.qna

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

@Deprecated("A subject for removal in future releases.")
@Serializable
@SafeJsExport
public data class ActionDescription(val actionId: String, val shortcut: String)
