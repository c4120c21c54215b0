/*
 * Holds a name and an email as an immutable, kotlinx-serializable pair of strings.
 */
package ai.grazie.model.task.library.vcs

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * Neither property has a default, so decoding fails if either field is missing.
 */
@Deprecated("A subject for removal in future releases.")
@Serializable
@SafeJsExport
public class VcsUser(
    public val name: String,
    public val email: String,
)
