/*
 * Sealed base for metadata items in a task stream, which carry no text.
 */
package ai.grazie.model.task.data

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * Meta stream data
 */
@SafeJsExport
@Serializable
public sealed class TaskStreamMetaData : TaskStreamData() {
    /**
     * Subclasses inherit empty content unless they override it.
     */
    override val content: String = ""
}
