/*
 * Sealed base for metadata items in the task stream.
 */
package ai.grazie.model.task.data.v3

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

@Serializable
@SafeJsExport
public sealed class TaskStreamMetaData : TaskStreamData() {
    /**
     * Metadata items carry no text of their own, so subclasses inherit this empty content unless
     * they override it.
     */
    override val content: String = ""
}
