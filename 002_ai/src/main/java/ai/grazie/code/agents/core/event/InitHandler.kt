/*
 * Declares a suspending callback run with an agent handler context as receiver.
 */
package ai.grazie.code.agents.core.event

public fun interface InitHandler {
    public suspend fun AgentHandlerContext.handle()
}
