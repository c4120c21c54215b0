/*
 * Pairs a commit hash with its message, trailers, author and time.
 */
package ai.grazie.code.vcs.model

data class GitCommit(val hash: String, val meta: GitCommitMeta)
