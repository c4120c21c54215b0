/*
 * Calls the two JVM spawn providers directly. Each execute call takes a command string, an
 * environment map, a working folder and a timeout, and returns an ExecutionResult. The shell
 * provider passes the whole string to /bin/sh, so semicolons, redirection and variable expansion
 * work. The process provider runs one program, reports Internal when the program cannot start and
 * TimedOutProcess when it outlives its timeout.
 */
package ai.grazie.code.exec

import ai.grazie.code.exec.jvm.JVMSpawnProcessExecutionProvider
import ai.grazie.code.exec.jvm.JVMSpawnShellExecutionProvider
import ai.grazie.code.exec.model.TerminalExecutionProvider.ExecutionResult
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import java.nio.file.Files
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.time.Duration.Companion.seconds

class ShellExecutionTest {
    private val dir = Files.createTempDirectory("exec").also { it.resolve("a.txt").writeText("hello\n") }

    @Test
    fun `a shell command runs in the given folder with its environment and quotes`() = runBlocking {
        // GREETING reaches the shell through the environment map. The single quotes sit inside
        // double quotes, so they are printed literally, giving hi 'x'.
        val result = JVMSpawnShellExecutionProvider("/bin/sh").execute("cat a.txt; echo \"\$GREETING 'x'\"", mapOf("GREETING" to "hi"), dir, 10.seconds)
        assertEquals(ExecutionResult.Process(0, "hello\nhi 'x'\n", ""), result)
    }

    @Test
    fun `a failing command reports its exit code and stderr`() = runBlocking {
        // The exit code 3 and the stderr text are both carried in the Process result, and stdout
        // stays empty.
        val result = JVMSpawnShellExecutionProvider("/bin/sh").execute("echo oops >&2; exit 3", emptyMap(), dir, 10.seconds)
        assertEquals(ExecutionResult.Process(3, "", "oops\n"), result)
    }

    @Test
    fun `a process runs without a shell, and a command that cannot start or outlives its timeout is reported`() = runBlocking {
        assertEquals(ExecutionResult.Process(0, "a.txt\n", ""), JVMSpawnProcessExecutionProvider.execute("ls", emptyMap(), dir, 10.seconds))
        assertIs<ExecutionResult.Internal>(JVMSpawnProcessExecutionProvider.execute("no-such-program-x", emptyMap(), dir, 10.seconds))
        // sleep 5 against a 1-second timeout has to be cut off.
        assertIs<ExecutionResult.TimedOutProcess>(JVMSpawnProcessExecutionProvider.execute("sleep 5", emptyMap(), dir, 1.seconds))
        // Unit makes the test method return Unit rather than the value that assertIs yields.
        Unit
    }
}
