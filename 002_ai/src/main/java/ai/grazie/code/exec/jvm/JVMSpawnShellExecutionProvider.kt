/*
 * Runs a command through a shell by escaping it, wrapping it in double quotes after the shell and
 * its flag, and passing the resulting line to JVMSpawnProcessExecutionProvider with the
 * environment, directory and timeout.
 */
package ai.grazie.code.exec.jvm

import ai.grazie.code.exec.model.DeviceMetadataProvider
import ai.grazie.code.exec.model.DeviceOS
import ai.grazie.code.exec.model.TerminalExecutionProvider
import ai.grazie.code.exec.model.TerminalMetadataProvider
import java.nio.file.Path
import kotlin.time.Duration

public class JVMSpawnShellExecutionProvider(
    shell: String? = null,
    metadata: TerminalMetadataProvider<*> = JVMTerminalMetadataProvider,
    device: DeviceMetadataProvider = JVMDeviceMetadataProvider
) : TerminalExecutionProvider<Path> {
    private fun escape(command: String): String {
        // Backslashes are doubled first, so the backslashes added before quotes and backticks are
        // not doubled again.
        return command.replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("'", "\\'")
            .replace("`", "\\`")
    }

    /**
     * Chosen in order: the constructor argument, then the metadata's shell (SHELL for the JVM
     * default), then cmd.exe on Windows or /bin/sh elsewhere.
     */
    public val shell: String = shell ?: metadata.shell() ?: when (device.os()) {
        DeviceOS.WINDOWS -> "cmd.exe"
        else -> "/bin/sh"
    }

    /**
     * Depends only on the OS, not on which shell was chosen.
     */
    private val suffix: String = when (device.os()) {
        DeviceOS.WINDOWS -> "/C"
        else -> "-c"
    }

    override suspend fun execute(
        command: String,
        environment: Map<String, String>,
        path: Path?,
        timeout: Duration
    ): TerminalExecutionProvider.ExecutionResult {
        val escapedCommand = escape(command)
        // For echo "hi" on Linux this gives: /bin/sh -c "echo \"hi\"".
        val cmd = "$shell $suffix \"$escapedCommand\""
        return JVMSpawnProcessExecutionProvider.execute(cmd, environment, path, timeout)
    }

    public companion object {
        public val DEFAULT: JVMSpawnShellExecutionProvider = JVMSpawnShellExecutionProvider()
    }
}
