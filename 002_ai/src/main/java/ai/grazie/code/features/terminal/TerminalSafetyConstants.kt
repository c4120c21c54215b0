package ai.grazie.code.features.terminal

/**
 * Constants for terminal AI safety.
 */
object TerminalSafetyConstants {

    /** Standard history size for most AI tasks */
    const val STANDARD_HISTORY_SIZE = 8

    /** Smaller history size */
    const val SMALL_HISTORY_SIZE = 2

    /** Maximum history output size */
    const val MAX_HISTORY_OUTPUT_SIZE = 512

}
