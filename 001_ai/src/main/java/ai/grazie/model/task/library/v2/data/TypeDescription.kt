/*
 * Deprecated serializable data value pairing a short name with a framework name; being a data
 * class, it is compared by value.
 */
package ai.grazie.model.task.library.v2.data

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

@Deprecated("A subject for removal in future releases.")
@Serializable
@SafeJsExport
public data class TypeDescription public constructor(val shortName: String, val frameworkName: String)
