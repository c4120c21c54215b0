/*
 * Under the state lock, returns the state unchanged if the service is not running, and otherwise
 * stops it.
 */
package ai.grazie.code.agents.ideformer.daemon

class IdeFormerDaemonManagerStopServiceInlinedWithStateLockClosure(
    private val manager: IdeFormerDaemonManager
) : suspend (IdeFormerDaemonState) -> Pair<IdeFormerDaemonState, Unit> {
    override suspend fun invoke(state: IdeFormerDaemonState): Pair<IdeFormerDaemonState, Unit> = when {
        manager.isServiceRunning(state).not() -> state to Unit
        else -> {
            // The health check is cancelled first so it does not see the stopped service and
            // restart it.
            manager.healthCheckJob?.cancel()
            manager.tryStopService(state) to Unit
        }
    }
}
