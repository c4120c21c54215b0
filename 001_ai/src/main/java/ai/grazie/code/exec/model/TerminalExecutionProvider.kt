package ai.grazie.code.exec.model

import kotlinx.serialization.Serializable
import kotlin.time.Duration

/**
 * Generic over Path so each implementation chooses its own working-directory type. execute may
 * return null as well as Internal, so callers must handle both; a TimedOutProcess carries no exit
 * code, only output captured up to the timeout.
 */
interface TerminalExecutionProvider<Path> {
    /**
     * Represents the result of execution
     */
    @Serializable
    sealed interface ExecutionResult {

        /**
         * Represents internal error of an execution provider implementation
         */
        @Serializable
        data class Internal(val error: String) : ExecutionResult

        /**
         * Represents execution result of a finished process
         */
        @Serializable
        data class Process(val code: Int, val stdout: String, val stderr: String) : ExecutionResult

        /**
         * Represents execution result of a process that is timed out
         */
        @Serializable
        data class TimedOutProcess(val stdout: String, val stderr: String, val timeout: Duration) : ExecutionResult
    }

    /**
     * Execute `command` under `path` with specified `environment` and `timeout`
     * and return the execution result
     */
    suspend fun execute(
        command: String,
        environment: Map<String, String>,
        path: Path? = null,
        timeout: Duration,
    ): ExecutionResult?
}
