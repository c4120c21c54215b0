/*
 * Builds git command-line argument lists and runs them through git() in the repository root,
 * returning git's raw text output or parsing it with GitFileDiffUtil. The ref-based diff passes
 * the commit hash as both ends of a range to the range overload, so it yields that single commit's
 * changes. Revision contents judged binary come back as null, and any nonzero git exit surfaces as
 * the GitExecutionException thrown by git().
 */
package ai.grazie.code.vcs.jvm

import ai.grazie.code.vcs.model.GitDiffProvider
import ai.grazie.code.vcs.model.GitFilesChangeSet
import ai.grazie.code.vcs.model.GitRef
import ai.grazie.code.vcs.model.GitRelativePath
import java.nio.file.Path

object JVMGitDiffProvider : GitDiffProvider<Path, String> {

    override suspend fun diff(
        ref: GitRef<Path>,
        paths: List<String>,
        ignoreWhitespace: Boolean
    ): String? = ref.commit.hash.let { revision ->
        diff(
            repositoryRoot = ref.repositoryRoot,
            range = revision to revision,
            paths = paths,
            ignoreWhitespace = ignoreWhitespace
        )
    }

    override suspend fun diff(
        repositoryRoot: Path,
        range: Pair<String, String>,
        paths: List<String>,
        ignoreWhitespace: Boolean
    ): String? = buildList {
        add("diff")
        add("--minimal")

        if (ignoreWhitespace) {
            add("--ignore-all-space")
        }

        // The "~" selects the parent of the first commit, so the first commit's own changes are
        // included in the range.
        add("${range.first}~..${range.second}")

        if (paths.isNotEmpty()) {
            // "--" makes git read the following entries only as paths, even if one matches a
            // branch or revision name.
            add("--")
            addAll(paths)
        }
    }.let { git(*it.toTypedArray(), repositoryRoot = repositoryRoot) }

    override suspend fun diff(
        repositoryRoot: Path,
        paths: List<String>,
        ignoreWhitespace: Boolean,
        onlyCached: Boolean
    ): String? = buildList {
        add("diff")
        add("--minimal")

        if (ignoreWhitespace) {
            add("--ignore-all-space")
        }

        // With --cached git compares the index against HEAD instead of the working tree against
        // the index.
        if (onlyCached) {
            add("--cached")
        }

        if (paths.isNotEmpty()) {
            add("--")
            addAll(paths)
        }
    }.let { git(*it.toTypedArray(), repositoryRoot = repositoryRoot) }

    override suspend fun getContentsAtRevision(
        repositoryRoot: Path,
        revision: String,
        relativePath: GitRelativePath<Path>,
        ignoreWhitespace: Boolean
    ): String? {
        val args = buildList {
            add("show")
            // The "revision:path" form names the file's blob as stored in that revision.
            add("$revision:${relativePath.path}")

            if (ignoreWhitespace) {
                add("--ignore-all-space")
            }
        }

        val content = git(*args.toTypedArray(), repositoryRoot = repositoryRoot)

        return content
            .takeIf { !GitFileDiffUtil.isBinaryContent(it) }
    }

    override suspend fun getUntracked(
        repositoryRoot: Path,
        excludeStandard: Boolean
    ): Set<GitRelativePath<Path>> = buildList {
        add("ls-files")
        add("--others")

        if (excludeStandard) {
            // This skips files matched by the standard ignore rules such as .gitignore.
            add("--exclude-standard")
        }
    }
        .let { git(*it.toTypedArray(), repositoryRoot = repositoryRoot) }
        .let { GitFileDiffUtil.toUntrackedFilesChangeSet(it) }

    override suspend fun localChanges(repositoryRoot: Path): GitFilesChangeSet<Path> =
        git("diff", repositoryRoot = repositoryRoot)
            .let { GitFileDiffUtil.toFilesChangeSet(it) }
}
