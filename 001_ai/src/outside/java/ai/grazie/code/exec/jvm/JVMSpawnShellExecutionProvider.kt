package ai.grazie.code.exec.jvm

import ai.grazie.code.exec.model.DeviceMetadataProvider
import ai.grazie.code.exec.model.DeviceOS
import ai.grazie.code.exec.model.TerminalExecutionProvider
import ai.grazie.code.exec.model.TerminalExecutionProvider.ExecutionResult
import ai.grazie.code.exec.model.TerminalMetadataProvider
import java.nio.file.Path
import kotlin.time.Duration

/**
 * Shell execution provider that spawns a shell process to execute commands.
 *
 * @param shell
 * Path to the shell executable to use for command execution.
 * If null, it defaults to the shell of the terminal provider, or to the OS default shell.
 * @param metadata
 * Terminal metadata provider for determining the default shell.
 * @param device
 * Device metadata provider for reading device information.
 */
class JVMSpawnShellExecutionProvider(
    shell: String? = null,
    metadata: TerminalMetadataProvider<*> = JVMTerminalMetadataProvider,
    device: DeviceMetadataProvider = JVMDeviceMetadataProvider,
) : TerminalExecutionProvider<Path> {
    companion object {
        /**
         * Shell and flag are resolved once, here, from the JVM metadata providers.
         */
        val DEFAULT: JVMSpawnShellExecutionProvider = JVMSpawnShellExecutionProvider()
    }

    /**
     * The explicit argument wins, then the terminal's shell, then the OS default.
     */
    val shell: String = shell
        ?: metadata.shell()
        ?: if (device.os() == DeviceOS.WINDOWS) "cmd.exe" else "/bin/sh"

    /**
     * The flag follows the device OS, not the resolved shell.
     */
    private val suffix: String = if (device.os() == DeviceOS.WINDOWS) "/C" else "-c"

    /**
     * Doubles backslashes, then prefixes double quotes, single quotes and backticks with a
     * backslash, e.g. say "hi" becomes say \"hi\".
     */
    private fun String.escape(): String {
        return replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("'", "\\'")
            .replace("`", "\\`")
    }

    override suspend fun execute(
        command: String,
        environment: Map<String, String>,
        path: Path?,
        timeout: Duration,
    ): ExecutionResult {
        val escapedCommand = command.escape()

        // Passed as one string, e.g. /bin/sh -c "echo \"a\"".
        return JVMSpawnProcessExecutionProvider.execute(
            command = "$shell $suffix \"$escapedCommand\"",
            environment = environment,
            path = path,
            timeout = timeout,
        )
    }
}
