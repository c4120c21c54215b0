/*
 * Declares a suspending handler that gets a Throwable inside an AgentHandlerContext and returns a
 * Boolean.
 */
package ai.grazie.code.agents.core.event

public interface ErrorHandler {
    public suspend fun AgentHandlerContext.handle(thr: Throwable): Boolean
}
