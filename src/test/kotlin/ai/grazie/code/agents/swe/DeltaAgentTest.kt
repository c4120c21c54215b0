package ai.grazie.code.agents.swe

import ai.grazie.code.agents.micro.query.find.FindMicroAgent
import ai.grazie.code.agents.swe.wrench.DeltaAgent
import ai.grazie.code.exec.jvm.JVMSpawnShellExecutionProvider
import ai.grazie.code.exec.tools.execute.ExecuteCommandFeature
import ai.grazie.code.files.model.search.content.scan.FsRegexContentSearch
import ai.grazie.code.files.model.search.content.scan.FsTokensContentSearch
import ai.grazie.code.files.model.search.structure.StructureSearchProvider
import ai.solromex.agents.core.tools.ToolDescriptor
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.llm.LLModel
import ai.solromex.prompt.message.Message
import ai.solromex.rag.base.files.JVMFileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.time.Duration

class DeltaAgentTest {
    /** A test-only executor: answers each request from the prompt it receives. */
    private class ScriptedExecutor(val answer: (Prompt) -> Message.Response) : PromptExecutor {
        override suspend fun execute(prompt: Prompt, model: LLModel, tools: List<ToolDescriptor>) = listOf(answer(prompt))
    }

    private val shell = JVMSpawnShellExecutionProvider("/bin/sh")
    private val exec = object : ExecuteCommandFeature<Path> {
        override val shell: String = "/bin/sh"
        override suspend fun execute(command: String, environment: Map<String, String>, workingDir: Path, timeout: Duration) =
            this@DeltaAgentTest.shell.execute(command, environment, workingDir, timeout)
    }
    private val noStructure = object : StructureSearchProvider<Path> {
        override suspend fun search(path: Path, filter: TraversalFilter<Path>, query: (Path) -> Boolean) =
            emptyFlow<StructureSearchProvider.PathMatch<Path>>()
    }

    @Test
    fun `the delta agent plans, then applies the edit the model asks for`() = runBlocking {
        val project = Files.createTempDirectory("project")
        val greeter = project.resolve("Greeter.kt").also { it.writeText("class Greeter {\n    fun greet() = \"hi\"\n}\n") }
        val executor = ScriptedExecutor { prompt ->
            val edited = prompt.messages.any { it is Message.Tool.Result && it.tool == "edit_file" }
            when (prompt.id) {
                "code-engine-find-entities-in-query" -> Message.Assistant("""{"entities":[]}""")
                DeltaAgent.PROMPT_ID -> when {
                    edited -> Message.Assistant("greet now says hello")
                    prompt.messages.none { it is Message.User && "say hello" in it.content } -> Message.Assistant("no task seen")
                    else -> Message.Tool.Call("e1", "edit_file", """{"path":"$greeter","original":"\"hi\"","replacement":"\"hello\""}""")
                }
                else -> Message.Assistant("Plan: edit Greeter.kt")
            }
        }
        val rw = JVMFileSystemProvider.ReadWrite
        val find = FindMicroAgent(project, rw, FsTokensContentSearch(rw), FsRegexContentSearch(rw), noStructure, {}, executor)
        val agent = DeltaAgent(project, null, find, exec, rw, {}, executor)
        assertEquals("greet now says hello", agent.execute("Make greet say hello"))
        assertEquals("class Greeter {\n    fun greet() = \"hello\"\n}\n", greeter.readText())
    }
}
