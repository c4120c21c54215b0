package ai.grazie.code.vcs.model

import kotlinx.datetime.Instant

/**
 * What a commit says besides its hash: full message, trailers, author and author time.
 */
data class GitCommitMeta(
    val message: String,
    val trailers: String,
    val author: GitUser,
    val commitTimeStamp: Instant,
)
