/*
 * Declares a suspending callback that gets a nullable string in handler context.
 */
package ai.grazie.code.agents.core.event

public fun interface ResultHandler {
    public suspend fun AgentHandlerContext.handle(value: String?)
}
