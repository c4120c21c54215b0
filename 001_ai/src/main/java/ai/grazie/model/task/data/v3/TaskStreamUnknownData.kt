package ai.grazie.model.task.data.v3

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * Represents unknown [TaskStreamData].
 * Could be used as fallback value for deserialization.
 */
@SafeJsExport
@Serializable
public class TaskStreamUnknownData : TaskStreamMetaData()
