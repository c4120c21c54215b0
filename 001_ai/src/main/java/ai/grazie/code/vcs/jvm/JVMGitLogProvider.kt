/*
 * Reads commits from a git repository by running git log or git show with a custom pretty format,
 * then splitting the output into GitCommit objects. log first resolves the end ref, falling back
 * to HEAD, and then picks a revision spec. Both public methods share parseGitCommits, and each ref
 * lookup goes through refExists.
 */
package ai.grazie.code.vcs.jvm

import ai.grazie.code.vcs.model.GitCommit
import ai.grazie.code.vcs.model.GitCommitMeta
import ai.grazie.code.vcs.model.GitLogProvider
import ai.grazie.code.vcs.model.GitUser
import kotlinx.datetime.Instant
import java.nio.file.Path

// Control-character separators used in the git pretty format and when parsing its output.
private const val FIELD_SEP = "\u0002\u0002"
private const val RECORD_SEP = "\u0001\u0001"
private const val REPO_END = "\u0003\u0003"

/**
 * Emits six fields per commit, joined by FIELD_SEP and closed by RECORD_SEP. Control characters
 * are used so that newlines inside %B or the trailers cannot split a record.
 */
private val FORMAT = "%H$FIELD_SEP%an$FIELD_SEP%ae$FIELD_SEP%at$FIELD_SEP%B$FIELD_SEP%(trailers:unfold)$RECORD_SEP"

object JVMGitLogProvider : GitLogProvider<Path> {

    override suspend fun log(range: Pair<String, String>, repositoryRoot: Path): List<GitCommit> {
        val (from, toCandidate) = range
        val to = when {
            refExists(repositoryRoot, toCandidate) -> toCandidate
            refExists(repositoryRoot, "HEAD") -> "HEAD"
            else -> error("Neither '$toCandidate' nor 'HEAD' exist in this repository.")
        }
        // If both ends are equal, --no-walk=sorted lists just that commit, because from..to would
        // be empty. If from is blank or not a commit, the whole history reachable from to is
        // listed. Otherwise from..to lists commits reachable from to but not from.
        val spec = when {
            from == to -> listOf("--no-walk=sorted", to)
            !refExists(repositoryRoot, from) -> listOf(to)
            else -> listOf("$from..$to")
        }
        val stdout = git("log", "--pretty=format:$FORMAT", *spec.toTypedArray(), repositoryRoot = repositoryRoot)
        return parseGitCommits(stdout)
    }

    override suspend fun headCommit(repositoryRoot: Path): GitCommit? {
        // --no-patch suppresses the diff, so stdout holds only the formatted record. firstOrNull
        // gives null when no row parses.
        val stdout = git("show", "--pretty=format:$FORMAT", "--no-patch", "HEAD", repositoryRoot = repositoryRoot)
        return parseGitCommits(stdout).firstOrNull()
    }

    // FORMAT fields: 0 hash, 1 author-name, 2 author-email, 3 unix-ts, 4 raw message (B), 5 trailers.
    // Records are split on RECORD_SEP or REPO_END; rows with the wrong field count are dropped.
    private fun parseGitCommits(stdout: String): List<GitCommit> = stdout
        .split(RECORD_SEP, REPO_END)
        .mapNotNull { row ->
            val f = row.split(FIELD_SEP)
            // The size check drops the empty fragment after the final separator. The timestamp is
            // in seconds, so 1700000000 becomes 1700000000000 milliseconds.
            if (f.size != 6) null else GitCommit(
                hash = f[0].trim(),
                meta = GitCommitMeta(
                    message = f[4],
                    trailers = f[5],
                    author = GitUser(f[1], f[2]),
                    commitTimeStamp = Instant.fromEpochMilliseconds(f[3].toLong() * 1000L)
                ),
            )
        }

    private suspend fun refExists(repositoryRoot: Path, ref: String): Boolean {
        if (ref.isBlank()) return false
        // ^{commit} requires the ref to resolve to a commit. Any exception from git counts as the
        // ref not existing.
        return runCatching { git("rev-parse", "--verify", "--quiet", "$ref^{commit}", repositoryRoot = repositoryRoot) }.isSuccess
    }

}
