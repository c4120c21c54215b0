/*
 * Runs a command line as a child process on the IO dispatcher. It returns the exit code with the
 * output, a timed-out result, or an internal error. The command is split into arguments by split
 * and started with the given directory and extra environment. Both streams are then drained in
 * parallel while the process is waited for, so the child does not block on a full pipe.
 */
package ai.grazie.code.exec.jvm

import ai.grazie.code.exec.model.TerminalExecutionProvider
import ai.grazie.code.exec.model.TerminalExecutionProvider.ExecutionResult
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import kotlin.time.Duration

/**
 * Spawns [command] as a process (no shell), split into arguments at whitespace outside double quotes;
 * backslash-escaped quotes stay part of the argument. Stdout and stderr are read while the process runs.
 */
public object JVMSpawnProcessExecutionProvider : TerminalExecutionProvider<Path> {
    override suspend fun execute(
        command: String,
        environment: Map<String, String>,
        path: Path?,
        timeout: Duration,
    ): ExecutionResult = withContext(Dispatchers.IO) {
        // Any start failure, such as a missing executable, returns Internal with the exception's
        // message instead of throwing.
        val process = try {
            ProcessBuilder(split(command))
                .apply { path?.let { directory(it.toFile()) } }
                .apply { environment().putAll(environment) }
                .start()
        } catch (e: Exception) {
            return@withContext ExecutionResult.Internal(e.message ?: e.toString())
        }

        val stdout = StringBuilder()
        val stderr = StringBuilder()
        coroutineScope {
            val out = async(Dispatchers.IO) { process.readOutputStream(stdout) }
            val err = async(Dispatchers.IO) { process.readErrorStream(stderr) }
            val finished = try {
                runInterruptible { process.waitFor(timeout.inWholeMilliseconds, TimeUnit.MILLISECONDS) }
            } catch (e: CancellationException) {
                process.destroyForcibly()
                throw e
            }
            // On timeout the process is killed first, so its streams end and the two reads awaited
            // next can return.
            if (!finished) process.destroyForcibly()
            out.await()
            err.await()
            if (finished) ExecutionResult.Process(process.exitValue(), stdout.toString(), stderr.toString())
            else ExecutionResult.TimedOutProcess(stdout.toString(), stderr.toString(), timeout)
        }
    }

    private fun split(command: String): List<String> {
        val args = mutableListOf<String>()
        val current = StringBuilder()
        var quoted = false
        var started = false
        var i = 0
        while (i < command.length) {
            val c = command[i]
            when {
                // A backslash escapes only a double quote, single quote, backtick or backslash,
                // and elsewhere it is kept as is. For example a\"b gives the argument a"b.
                c == '\\' && i + 1 < command.length && command[i + 1] in "\"'`\\" -> { current.append(command[++i]); started = true }
                // Double quotes group words and are dropped. For example echo "a b" c gives echo,
                // a b and c, and a lone "" gives one empty argument because started is set.
                c == '"' -> { quoted = !quoted; started = true }
                c.isWhitespace() && !quoted -> { if (started) args += current.toString(); current.clear(); started = false }
                else -> { current.append(c); started = true }
            }
            i++
        }
        if (started) args += current.toString()
        return args
    }
}
