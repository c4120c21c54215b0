package ai.grazie.code.exec.model

public interface TerminalHistoryProvider {
    public data class HistoryEntry(
        val command: String,
        val output: String, val error: String, val code: Int
    ) {
        /**
         * Computed once at construction from the exit code, so any non-zero exit, negative
         * included, marks the entry as an error.
         */
        val isError: Boolean = code != 0
    }

    /**
     * Returns the history of commands executed in the terminal along with their output.
     */
    public fun history(maxEntries: Int? = null): List<HistoryEntry>
}
