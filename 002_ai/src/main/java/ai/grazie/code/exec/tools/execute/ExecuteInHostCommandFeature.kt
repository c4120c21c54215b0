/*
 * Runs commands on the host by handing them straight to a terminal execution provider, turning a
 * null reply into an internal error result so callers always get a result.
 */
package ai.grazie.code.exec.tools.execute

import ai.grazie.code.exec.model.TerminalExecutionProvider
import kotlin.time.Duration

public class ExecuteInHostCommandFeature<HostPath>(
    private val terminal: TerminalExecutionProvider<HostPath>,
    public override val shell: String? = null,
) : ExecuteCommandFeature<HostPath> {
    override suspend fun execute(
        command: String,
        environment: Map<String, String>,
        workingDir: HostPath,
        timeout: Duration
    ): TerminalExecutionProvider.ExecutionResult {
        // Arguments pass through unchanged, with workingDir becoming the provider's path; the
        // shell value is exposed only as a property and is not passed to the provider.
        return terminal.execute(
            command = command,
            environment = environment,
            path = workingDir,
            timeout = timeout,
        ) ?: TerminalExecutionProvider.ExecutionResult.Internal("The terminal returned no result")
    }
}
