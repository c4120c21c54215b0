package ai.grazie.code.agents.ideformer.executable.exception

/**
 * Thrown when no IdeFormer executable exists for the current operating system.
 */
class UnsupportedOsException : UnsupportedOperationException("Unsupported OS")
