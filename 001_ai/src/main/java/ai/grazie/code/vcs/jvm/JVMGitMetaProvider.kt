/*
 * Reads Git metadata by running git commands through the `git` helper inside a given directory and
 * parsing their text output. The root and branch queries turn a GitExecutionException into null or
 * an empty set, while remotes lets it propagate.
 */
package ai.grazie.code.vcs.jvm

import ai.grazie.code.vcs.model.GitMetaProvider
import ai.grazie.code.vcs.model.GitRemote
import java.nio.file.Path

object JVMGitMetaProvider : GitMetaProvider<Path> {
    override suspend fun remotes(repositoryRoot: Path): List<GitRemote> =
        git("remote", "-v", repositoryRoot = repositoryRoot)
            .lines()
            .filter { it.isNotBlank() }
            .mapNotNull {
                // Each line is "<name> <url> (fetch|push)"; only fetch entries are kept
                val parts = it.split("\\s+".toRegex(), 3)
                if (parts.size >= 3 && parts[2].contains("(fetch)")) {
                    return@mapNotNull GitRemote(parts[0], parts[1])
                }

                null
            }
            .distinct()

    override suspend fun getRepositoryRoot(path: Path): Path? =
        try {
            val stdout = git("rev-parse", "--show-toplevel", repositoryRoot = path)
            Path.of(stdout.trim())
        } catch (e: GitExecutionException) {
            null
        }

    override suspend fun getBranches(repositoryRoot: Path, hash: String, remoteOnly: Boolean): Set<String> {
        try {
            val stdout = git("branch", if (remoteOnly) "-r" else "-a", "--contains", hash, repositoryRoot = repositoryRoot)
            return stdout.lines().mapNotNullTo(HashSet()) {
                // Takes the last space-separated token, so "* main" gives "main" and "origin/HEAD
                // -> origin/main" gives "origin/main"; blank lines are dropped.
                it.trim().substringAfterLast(" ").takeIf { b -> b.isNotBlank() }
            }
        } catch (e: GitExecutionException) {
            return emptySet()
        }
    }
}
