/*
 * Runs git as a child process in the repository root on the IO dispatcher, with stderr merged into
 * stdout. One variant decodes the output as text in the platform default charset, the other
 * returns raw bytes. A nonzero exit raises GitExecutionException, and the process is destroyed in
 * a finally block whether the call succeeds, fails or is cancelled.
 */
package ai.grazie.code.vcs.jvm

import java.nio.charset.Charset
import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

suspend fun git(vararg arguments: String, repositoryRoot: Path) =
    withContext(Dispatchers.IO) {
        val process = ProcessBuilder("git", *arguments)
            .directory(repositoryRoot.toFile())
            .redirectErrorStream(true)
            .start()

        try {
            // Output is read concurrently so the process cannot block on a full pipe
            val outputReader = async(Dispatchers.IO) {
                process.inputStream.bufferedReader(Charset.defaultCharset()).use { it.readText() }
            }

            // This blocks the IO thread until git exits while the async reader keeps draining
            // output.
            process.waitFor()

            when (val exitValue = process.exitValue()) {
                0 -> outputReader.await()
                else -> throw GitExecutionException(*arguments, exitCode = exitValue, errorOutput = outputReader.await())
            }
        } finally {
            // After a normal exit this has no effect; on an exception or cancellation it stops a
            // git process that may still be running.
            process.destroy()
        }
    }

suspend fun gitToBytes(vararg arguments: String, repositoryRoot: Path) =
    withContext(Dispatchers.IO) {
        val process = ProcessBuilder("git", *arguments)
            .directory(repositoryRoot.toFile())
            .redirectErrorStream(true)
            .start()

        try {
            val outputReader = async(Dispatchers.IO) {
                process.inputStream.readBytes()
            }

            process.waitFor()

            when (val exitValue = process.exitValue()) {
                0 -> outputReader.await()
                else -> throw GitExecutionException(*arguments, exitCode = exitValue)
            }
        } finally {
            process.destroy()
        }
    }
