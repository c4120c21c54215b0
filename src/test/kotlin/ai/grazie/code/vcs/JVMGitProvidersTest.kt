/*
 * Tests the JVM git providers against a temporary repository built with the real git command.
 * init() creates branch main, sets a user and an origin, and makes two commits to a.txt. It must
 * run before anything reads the repository. The first test reads the log, head commit, diffs, file
 * contents at a revision, working-tree changes and metadata from it. The second test uses the
 * folder without init() to check the failure paths.
 */
package ai.grazie.code.vcs

import ai.grazie.code.vcs.jvm.JVMGitDiffProvider
import ai.grazie.code.vcs.jvm.JVMGitLogProvider
import ai.grazie.code.vcs.jvm.JVMGitMetaProvider
import ai.grazie.code.vcs.jvm.JVMGitRelativePath
import ai.grazie.code.vcs.jvm.git
import ai.grazie.code.vcs.jvm.GitFileDiffUtil
import ai.grazie.code.vcs.model.GitRef
import ai.grazie.code.vcs.model.GitRemote
import ai.grazie.code.vcs.model.GitUser
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import java.nio.file.Files
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlin.test.assertTrue

class JVMGitProvidersTest {
    /**
     * Each test instance gets its own folder, so the two tests never share a repository.
     */
    private val repo = Files.createTempDirectory("git").toRealPath()

    /**
     * Stages and commits just the one named file.
     */
    private suspend fun commit(file: String, text: String, message: String) {
        repo.resolve(file).writeText(text)
        git("add", file, repositoryRoot = repo)
        git("commit", "-q", "-m", message, repositoryRoot = repo)
    }

    private fun init() = runBlocking {
        git("init", "-q", "-b", "main", repositoryRoot = repo)
        git("config", "user.name", "Ann", repositoryRoot = repo)
        git("config", "user.email", "ann@example.com", repositoryRoot = repo)
        git("remote", "add", "origin", "https://example.com/r.git", repositoryRoot = repo)
        commit("a.txt", "one\ntwo\n", "first")
        // The second commit changes line two from "two" to "2", and its message ends in a trailer.
        commit("a.txt", "one\n2\n", "second\n\nSigned-off-by: Ann <ann@example.com>")
    }

    @Test
    fun `log, head commit, diff and meta describe the repository`() = runBlocking {
        init()
        // The log is newest first, so log[0] is the "second" commit.
        val log = JVMGitLogProvider.log("" to "HEAD", repo)
        assertEquals(listOf("second\n\nSigned-off-by: Ann <ann@example.com>", "first"), log.map { it.meta.message.trim() })
        assertEquals(GitUser("Ann", "ann@example.com"), log[0].meta.author)
        // The trailer is also returned on its own in trailers, while message still contains it.
        assertEquals("Signed-off-by: Ann <ann@example.com>", log[0].meta.trailers.trim())
        val head = JVMGitLogProvider.headCommit(repo)!!
        assertEquals(log[0], head)
        // As with git's a..b, the range excludes its start commit, so only the head commit is
        // left.
        assertEquals(listOf(head), JVMGitLogProvider.log(log[1].hash to "HEAD", repo))

        val diff = JVMGitDiffProvider.diff(GitRef(repo, head), emptyList(), false)!!
        // Passing diff as the message makes a failure print the whole diff.
        assertTrue("-two\n+2\n" in diff, diff)
        assertEquals(setOf(JVMGitRelativePath("a.txt")), GitFileDiffUtil.toFilesChangeSet(diff).modified)
        assertEquals("2", GitFileDiffUtil.toCodeSnippetsChangeSet(diff).added.single().content)
        // Inside a hunk, only the first character is the diff sign, so "---- note" and "+++ x" are
        // content lines, not file headers.
        val dashes = GitFileDiffUtil.toCodeSnippetsChangeSet("diff --git a/x.sql b/x.sql\n--- a/x.sql\n+++ b/x.sql\n@@ -1,2 +1,2 @@\n a\n---- note\n+++ x\n")
        // Added snippets come before removed ones, and each loses exactly one leading sign
        // character.
        assertEquals(listOf("++ x", "--- note"), (dashes.added + dashes.removed).map { it.content })
        assertEquals("one\ntwo\n", JVMGitDiffProvider.getContentsAtRevision(repo, log[1].hash, JVMGitRelativePath("a.txt"), false))

        repo.resolve("a.txt").writeText("changed\n")
        repo.resolve("sub").createDirectories().resolve("n.txt").writeText("new\n")
        // The untracked sub/n.txt is not in modified; only the edited a.txt is.
        assertEquals(setOf(JVMGitRelativePath("a.txt")), JVMGitDiffProvider.localChanges(repo).modified)
        // Untracked files are given relative to the repository root.
        assertEquals(setOf(JVMGitRelativePath("sub/n.txt")), JVMGitDiffProvider.getUntracked(repo, true))

        assertEquals(listOf(GitRemote("origin", "https://example.com/r.git")), JVMGitMetaProvider.remotes(repo))
        // The root is found from a subfolder inside it.
        assertEquals(repo, JVMGitMetaProvider.getRepositoryRoot(repo.resolve("sub")))
        assertEquals(setOf("main"), JVMGitMetaProvider.getBranches(repo, head.hash, false))
    }

    @Test
    fun `a folder outside any repository has no root and a failing git call throws`() = runBlocking {
        // A new temp folder is not inside any repository, so no root is found.
        assertNull(JVMGitMetaProvider.getRepositoryRoot(Files.createTempDirectory("nogit")))
        // git log fails in this folder because init() was not called in this test, and the helper
        // throws GitExecutionException.
        assertFailsWith<ai.grazie.code.vcs.jvm.GitExecutionException> { git("log", repositoryRoot = repo) }
        // Without this line the block would return the exception from assertFailsWith, and JUnit
        // only runs test methods that return nothing.
        Unit
    }
}
