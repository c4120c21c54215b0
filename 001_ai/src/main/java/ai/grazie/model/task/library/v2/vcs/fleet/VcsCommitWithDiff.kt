/*
 * Serializable holder that pairs a commit hash and its VcsCommitMeta with the diff as one plain
 * string; all three fields are set at construction.
 */
package ai.grazie.model.task.library.v2.vcs.fleet

import ai.grazie.model.task.library.vcs.VcsCommitMeta
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

@Deprecated("A subject for removal in future releases.")
@Serializable
@SafeJsExport
class VcsCommitWithDiff(
    val hash: String,
    val meta: VcsCommitMeta,
    val diff: String,
)
