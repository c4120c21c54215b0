package ai.grazie.model.task.library.terminal

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * Recently run terminal commands, oldest first.
 */
@Deprecated(message = "A subject for removal in future releases.")
@Serializable
@SafeJsExport
public class TerminalHistory(public val history: Array<HistoryEntry>) {
    /** One run command with what it printed and its exit code. */
    @Serializable
    @SafeJsExport
    public data class HistoryEntry(
        public val command: String,
        public val output: String,
        public val error: String,
        public val exitCode: Int?,
    )
}
