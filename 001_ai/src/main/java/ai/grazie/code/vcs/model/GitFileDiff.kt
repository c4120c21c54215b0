package ai.grazie.code.vcs.model

/**
 * The part of a git diff that concerns one file: its [path] and the diff text from its `diff --git` header on.
 */
data class GitFileDiff(val path: String, val diff: String)
