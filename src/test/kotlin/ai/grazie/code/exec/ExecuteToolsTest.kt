/*
 * Runs the shell and process execution tools end to end against a temporary folder that holds
 * a.txt. Each tool is built from four parts: a host command feature wrapping a JVM spawn provider,
 * a summarizer executor built over the shared server, a read-only file system and the model.
 * Calling execute with Args returns a result with three parts: the raw ExecutionResult, a kind and
 * rendered content. A short output comes back DIRECT, while a 2000-line output comes back
 * SUMMARISED. Both tests share the server, and the server is closed once after all of them.
 */
package ai.grazie.code.exec

import ai.grazie.code.exec.jvm.JVMSpawnProcessExecutionProvider
import ai.grazie.code.exec.jvm.JVMSpawnShellExecutionProvider
import ai.grazie.code.exec.model.TerminalExecutionProvider.ExecutionResult
import ai.grazie.code.exec.tools.ExecuteInProcessTool
import ai.grazie.code.exec.tools.ExecuteInShellTool
import ai.grazie.code.exec.tools.ExecuteToolResult
import ai.grazie.code.exec.tools.execute.ExecuteInHostCommandFeature
import ai.grazie.gateway.standin.GatewayStandIn
import ai.grazie.gateway.standin.standInExecutor
import ai.solromex.agents.core.tools.ToolException
import ai.solromex.prompt.llm.LLMProvider
import ai.solromex.prompt.llm.LLModel
import ai.solromex.rag.base.files.JVMFileSystemProvider
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import java.nio.file.Files
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ExecuteToolsTest {
    /**
     * toRealPath resolves symbolic links in the temporary path. a.txt holds "hello\n", which the
     * cat and ls checks below expect.
     */
    private val dir = Files.createTempDirectory("exec-tools").toRealPath().also { it.resolve("a.txt").writeText("hello\n") }
    private val model = LLModel(LLMProvider.OpenAI, "m", emptyList(), 1000)
    private val server = GatewayStandIn(token = "secret")
    /**
     * The summarizer executor is built over the server for this one model, and the tools send
     * summarisation requests through it.
     */
    private val summarizer = standInExecutor(server, listOf(model))

    @AfterAll
    fun stop() = server.close()

    @Test
    fun `the shell tool runs a command in the working folder and reports a failing exit code`() = runBlocking {
        // The shell tool hands the whole command string to /bin/sh, so shell syntax such as
        // quoting and variable expansion works.
        val tool = ExecuteInShellTool(ExecuteInHostCommandFeature(JVMSpawnShellExecutionProvider("/bin/sh")), summarizer, JVMFileSystemProvider.ReadOnly, model)
        val ok = tool.execute(ExecuteInShellTool.Args("cat a.txt", dir.toString()))
        assertEquals(ExecutionResult.Process(0, "hello\n", ""), ok.result)
        assertEquals(ExecuteToolResult.Kind.DIRECT, ok.kind)
        // The shell receives echo "$OPTS a\"b". OPTS=x=y shows that only the first '=' separates
        // the name from the value, and the escaped quote survives, so the output is x=y a"b.
        val quoted = tool.execute(ExecuteInShellTool.Args("echo \"\$OPTS a\\\"b\"", dir.toString(), environment = listOf("OPTS=x=y")))
        assertEquals(ExecutionResult.Process(0, "x=y a\"b\n", ""), quoted.result)
        val failed = tool.execute(ExecuteInShellTool.Args("ls missing", dir.toString()))
        assertEquals(2, (failed.result as ExecutionResult.Process).code)
        // The content shows the exit code under a "## CODE" heading; here it is 2, from ls on a
        // missing file.
        assertTrue("## CODE\n2" in failed.content, failed.content)
        // seq 1 2000 prints 2000 lines, which is enough to make the tool summarise. The summarised
        // content starts with a processing instruction and names the command in upper case.
        val big = tool.execute(ExecuteInShellTool.Args("seq 1 2000", dir.toString()))
        assertEquals(ExecuteToolResult.Kind.SUMMARISED, big.kind)
        // take(200) keeps the failure message short.
        assertTrue(big.content.startsWith("PROCESS THIS COMMAND OUTPUT") && "SEQ 1 2000" in big.content, big.content.take(200))
    }

    @Test
    fun `the process tool spawns one command and refuses chained commands`() = runBlocking {
        val tool = ExecuteInProcessTool(ExecuteInHostCommandFeature(JVMSpawnProcessExecutionProvider), summarizer, JVMFileSystemProvider.ReadOnly, model)
        // The environment entry A=1=2 has a value that itself contains '='.
        val result = tool.execute(ExecuteInProcessTool.Args("ls", dir.toString(), summarize_query = "files", environment = listOf("A=1=2")))
        assertEquals(ExecutionResult.Process(0, "a.txt\n", ""), result.result)
        // The program false exits with code 1, and this is reported as a normal Process result
        // rather than an exception.
        assertEquals(1, (tool.execute(ExecuteInProcessTool.Args("false", dir.toString(), summarize_query = "")).result as ExecutionResult.Process).code)
        // The process tool runs a single program without a shell, so a chained command with && is
        // rejected with a ToolException.
        assertFailsWith<ToolException> { tool.execute(ExecuteInProcessTool.Args("ls && ls", dir.toString(), summarize_query = "")) }
        // Unit ends the runBlocking block, so the test method returns Unit rather than the value
        // of the last assertion.
        Unit
    }
}
