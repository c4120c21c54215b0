/*
 * Holds a serializable commit record that pairs the commit hash with its metadata.
 */
package ai.grazie.model.task.library.vcs

import ai.grazie.utils.multiplatform.SafeJsExport

import kotlinx.serialization.Serializable

@Deprecated("A subject for removal in future releases.")
@SafeJsExport
@Serializable
public class VcsCommit(
    public val hash: String,
    public val meta: VcsCommitMeta,
)
