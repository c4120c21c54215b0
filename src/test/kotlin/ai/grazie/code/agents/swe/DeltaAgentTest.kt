/*
 * Runs DeltaAgent on a temporary project holding one Kotlin file and checks that it applies and
 * reports the edit the model requests. The agent gets a find agent for searches, a command feature
 * backed by a /bin/sh process runner, and a read-write file system. All of them talk to one
 * GatewayStandIn server, which is closed after the tests.
 */
package ai.grazie.code.agents.swe

import ai.grazie.code.agents.micro.profile.DefaultWrenchAgentLLMProfile
import ai.grazie.code.agents.micro.profile.LLMSize
import ai.grazie.code.agents.micro.query.find.FindMicroAgent
import ai.grazie.code.agents.swe.wrench.DeltaAgent
import ai.grazie.code.exec.jvm.JVMSpawnShellExecutionProvider
import ai.grazie.code.exec.tools.execute.ExecuteCommandFeature
import ai.grazie.code.files.model.search.content.scan.FsRegexContentSearch
import ai.grazie.code.files.model.search.content.scan.FsTokensContentSearch
import ai.grazie.code.files.model.search.structure.StructureSearchProvider
import ai.grazie.gateway.standin.GatewayStandIn
import ai.grazie.gateway.standin.standInExecutor
import ai.solromex.rag.base.files.JVMFileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.time.Duration

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class DeltaAgentTest {
    private val server = GatewayStandIn(token = "secret")

    @AfterAll
    fun stop() = server.close()

    private val shell = JVMSpawnShellExecutionProvider("/bin/sh")
    /**
     * Adapts the process runner to ExecuteCommandFeature. The qualified this reaches the class's
     * shell field rather than this object's shell string.
     */
    private val exec = object : ExecuteCommandFeature<Path> {
        override val shell: String = "/bin/sh"
        override suspend fun execute(command: String, environment: Map<String, String>, workingDir: Path, timeout: Duration) =
            this@DeltaAgentTest.shell.execute(command, environment, workingDir, timeout)
    }
    /**
     * This structure search finds nothing, so the find agent has only its token and regex searches
     * to rely on.
     */
    private val noStructure = object : StructureSearchProvider<Path> {
        override suspend fun search(path: Path, filter: TraversalFilter<Path>, query: (Path) -> Boolean) =
            emptyFlow<StructureSearchProvider.PathMatch<Path>>()
    }

    @Test
    fun `the delta agent prefills the listing and search, then applies the edit the model asks for`() = runBlocking {
        val project = Files.createTempDirectory("project")
        val greeter = project.resolve("Greeter.kt").also { it.writeText("class Greeter {\n    fun greet() = \"hi\"\n}\n") }
        val profile = DefaultWrenchAgentLLMProfile
        // The executor offers every model the profile hands out: the three sizes and the
        // structured model.
        val executor = standInExecutor(server, listOf(LLMSize.Large, LLMSize.Medium, LLMSize.Small).map(profile::getLLM) + profile.structuredModel)
        val rw = JVMFileSystemProvider.ReadWrite
        val find = FindMicroAgent(project, rw, FsTokensContentSearch(rw), FsRegexContentSearch(rw), noStructure, {}, executor)
        val agent = DeltaAgent(project, null, find, exec, rw, {}, executor)
        // The stand-in model calls the tool the task names after the prefilled listing and search
        val answer = agent.execute("Make greet say hello: edit_file $greeter \"hi\" \"hello\"")
        // The answer has a summary section and a section for the edited file.
        assertTrue(answer.startsWith("Results: ") && "## Summary" in answer && "## Edited $greeter" in answer, answer)
        // The file on disk has changed: the quoted "hi" was replaced with "hello", and nothing
        // else.
        assertEquals("class Greeter {\n    fun greet() = \"hello\"\n}\n", greeter.readText())
    }
}
