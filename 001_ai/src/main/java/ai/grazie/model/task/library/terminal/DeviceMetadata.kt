/*
 * Holds an operating system string and an architecture string, serializable and exportable to JS.
 */
package ai.grazie.model.task.library.terminal

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * Neither field is validated; any string, including empty, is accepted.
 */
@Deprecated(message = "A subject for removal in future releases.")
@Serializable
@SafeJsExport
public class DeviceMetadata(public val os: String, public val architecture: String)
