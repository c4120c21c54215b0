package ai.grazie.code.exec.model

/**
 * Path is left generic so implementations can use their own path type for the working and home
 * directories.
 */
public interface TerminalMetadataProvider<Path> {
    /**
     * Returns the shell used for executing commands in this terminal.
     */
    public fun shell(): String?

    /**
     * Returns the current working directory of the terminal.
     */
    public fun current(): Path

    /**
     * Returns the user that the terminal is running commands as.
     */
    public fun user(): String

    /**
     * Returns the home directory of the user that the terminal is running commands as.
     */
    public fun userhome(): Path
}
