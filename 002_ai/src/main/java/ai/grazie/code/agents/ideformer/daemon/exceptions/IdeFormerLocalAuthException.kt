/*
 * Wraps a failure in setting up local auth details, keeping it as the cause.
 */
package ai.grazie.code.agents.ideformer.daemon.exceptions

class IdeFormerLocalAuthException(cause: Throwable) : Exception(
    "There was an error initializing local auth details", cause
)
