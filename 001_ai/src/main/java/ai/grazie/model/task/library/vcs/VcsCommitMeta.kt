/*
 * Holds serializable commit metadata: the subject and body text, the author as a VcsUser, and a
 * timestamp.
 */
package ai.grazie.model.task.library.vcs

import ai.grazie.utils.multiplatform.SafeJsExport

import kotlinx.serialization.Serializable

@Deprecated("A subject for removal in future releases.")
@SafeJsExport
@Serializable
public class VcsCommitMeta(
    public val subject: String,
    public val body: String,
    public val author: VcsUser,
    public val timestamp: String,
)
