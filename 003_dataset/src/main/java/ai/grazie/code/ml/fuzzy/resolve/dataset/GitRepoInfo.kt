/*
 * Records the origin remote URL and HEAD commit of a project checkout by running git in its root
 * directory, as a serializable value. get calls the two helpers in turn and returns null if either
 * git command exits with non-zero status.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset

import java.io.File
import kotlinx.serialization.Serializable

@Serializable
data class GitRepoInfo(
    val url: String,
    val revision: String,
) {
    companion object {
        fun get(projectRoot: File): GitRepoInfo? {
            val gitUrl = getGitUrl(projectRoot) ?: return null
            val gitRevision = getGitRevision(projectRoot) ?: return null
            return GitRepoInfo(url = gitUrl, revision = gitRevision)
        }

        private fun getGitUrl(projectRoot: File): String? {
            val process = ProcessBuilder("git", "config", "--get", "remote.origin.url")
                .directory(projectRoot)
                .start()
            // Reads all output before waitFor, so the child cannot block on a full output pipe
            // while this thread waits.
            val url = process.inputStream.bufferedReader().use { it.readText() }.trim()
            // A checkout with no origin remote makes git config exit non-zero, giving null.
            return if (process.waitFor() == 0) url else null
        }

        private fun getGitRevision(projectRoot: File): String? {
            val process = ProcessBuilder("git", "rev-parse", "HEAD")
                .directory(projectRoot)
                .start()
            val revision = process.inputStream.bufferedReader().use { it.readText() }.trim()
            return if (process.waitFor() == 0) revision else null
        }
    }
}
