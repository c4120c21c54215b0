package ai.grazie.code.vcs.model

/**
 * A remote of a repository: its [name] (e.g. `origin`) and fetch [url].
 */
data class GitRemote(val name: String, val url: String)
