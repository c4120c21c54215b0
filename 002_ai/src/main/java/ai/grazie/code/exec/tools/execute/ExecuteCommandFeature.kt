/*
 * Declares a feature that runs a shell command with an environment, a working directory and a time
 * limit, and returns a terminal execution result.
 */
package ai.grazie.code.exec.tools.execute

import ai.grazie.code.exec.model.TerminalExecutionProvider
import ai.grazie.code.features.common.completion.AiCodeFeature
import kotlin.time.Duration

/**
 * Path is left generic so each implementation chooses how working directories are represented.
 */
public interface ExecuteCommandFeature<Path> : AiCodeFeature {
    /**
     * The default shell executable to use for executing commands.
     */
    public val shell: String?

    public suspend fun execute(
        command: String,
        environment: Map<String, String>,
        workingDir: Path,
        timeout: Duration,
    ): TerminalExecutionProvider.ExecutionResult
}
