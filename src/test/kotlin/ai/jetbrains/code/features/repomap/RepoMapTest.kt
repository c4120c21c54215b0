/*
 * Builds a repository map over three Kotlin files in a temporary directory, where two app files
 * import declarations from one util file. It then checks the map's ranking, importance,
 * shared-edge and definition queries. Files are processed on a supervisor scope with two workers.
 * The test waits for every file before querying, and cancels the scope in finally so no worker
 * outlives the test.
 */
package ai.jetbrains.code.features.repomap

import ai.jetbrains.code.features.repomap.cli.buildWorkspaceSnapshot
import ai.jetbrains.code.features.repomap.cli.references.buildRepoMapOnAllReferences
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking

class RepoMapTest {
    private fun write(root: Path, rel: String, text: String): Path =
        root.resolve(rel).also { it.parent.createDirectories(); it.writeText(text) }

    @Test
    fun `repo map on all references ranks the referenced Kotlin file first`() = runBlocking {
        val root = Files.createTempDirectory("repomap")
        val util = write(root, "util/Strings.kt", "package demo.util\n\nfun shout(s: String) = s.uppercase()\n\nclass Greeter {\n    fun greet() = \"hi\"\n}\n")
        val main = write(root, "app/Main.kt", "package demo.app\n\nimport demo.util.Greeter\nimport demo.util.shout\n\nfun main() {\n    println(shout(Greeter().greet()))\n}\n")
        val other = write(root, "app/Other.kt", "package demo.app\n\nimport demo.util.Greeter\n\nfun other() = Greeter()\n")
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        try {
            val repoMap = buildRepoMapOnAllReferences(buildWorkspaceSnapshot(root), scope, concurrency = 2)
            repoMap.waitForAllFilesToBeProcessed()

            // getScores is a sorted map whose first key is the top-ranked file: util, which both
            // app files reference.
            assertEquals(util, repoMap.getScores().firstKey())
            // Main depends only on util, while util is important to both files that use it.
            assertEquals(listOf(util), repoMap.getImportantFilesFor(main))
            assertEquals(setOf(main, other), repoMap.getImportantFilesFor(util).toSet())
            // Other shares exactly one referenced target with Main, namely Greeter, hence the
            // count 1.
            assertEquals(mapOf(other to 1), repoMap.getPathsWithCommonOutgoingEdges(main))
            // personalized ranking weights edges only for its own run
            val untagged = repoMap.getScores()
            // Tags personalize only this run, so the untagged call afterwards must still equal the
            // earlier result.
            assertEquals(util, repoMap.getScores(setOf("shout")).firstKey())
            assertEquals(untagged, repoMap.getScores())
            // Definitions are looked up by name and come as pairs whose second part carries the
            // defining file's path.
            assertEquals(listOf(util), repoMap.getDefinitions("Greeter").toList().map { it.second.path })
        } finally {
            scope.cancel()
        }
    }
}
