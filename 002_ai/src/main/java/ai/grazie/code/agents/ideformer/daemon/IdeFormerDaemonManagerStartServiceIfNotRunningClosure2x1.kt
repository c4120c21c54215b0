/*
 * Reads the local auth token under the state lock without changing the state, and throws
 * IllegalStateException when no token is known.
 */
package ai.grazie.code.agents.ideformer.daemon

internal class IdeFormerDaemonManagerStartServiceIfNotRunningClosure2x1(
    private val manager: IdeFormerDaemonManager
) : suspend () -> String {
    override suspend fun invoke(): String = manager.stateManager.withStateLockResult { state ->
        val token = state.localAuthToken ?: error("IdeFormer local auth token is not known in the current state")
        state to token
    }
}
