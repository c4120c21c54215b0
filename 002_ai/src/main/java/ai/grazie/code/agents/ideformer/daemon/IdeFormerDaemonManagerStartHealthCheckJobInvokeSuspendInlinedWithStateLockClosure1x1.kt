/*
 * Runs one health-check step under the state lock. If no port is recorded, it cancels the health
 * check. If the service is running, it does nothing. Otherwise it stops the service and restarts
 * it on the recorded port.
 */
package ai.grazie.code.agents.ideformer.daemon

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

class IdeFormerDaemonManagerStartHealthCheckJobInvokeSuspendInlinedWithStateLockClosure1x1(
    private val manager: IdeFormerDaemonManager,
    private val scope: CoroutineScope
) : suspend (IdeFormerDaemonState) -> Pair<IdeFormerDaemonState, Unit> {
    override suspend fun invoke(state: IdeFormerDaemonState): Pair<IdeFormerDaemonState, Unit> = when {
        state.serverPort == null -> run {
            manager.logger.warn {
                "IdeFormer daemon is not supposed to be running (port is null in known state),\n" +
                        "but healthcheck is running. Cancelling healthcheck..."
            }
            // Cancelling the given scope ends the health-check loop instead of restarting a daemon
            // that should be down.
            scope.cancel()
            state to Unit
        }

        manager.isServiceRunning(state) -> state to Unit

        else -> run {
            manager.logger.warn { "IdeFormer daemon is not running, restarting..." }
            manager.tryStopService(state)
            // The state returned by the backoff start replaces the old state.
            manager.tryStartServiceWithBackoff(state, state.serverPort) to Unit
        }
    }
}
