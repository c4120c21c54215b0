/*
 * A commit author's name and email, as GitCommitMeta holds it.
 */
package ai.grazie.code.vcs.model

data class GitUser(val name: String, val email: String)
