package ai.grazie.code.agents.ideformer.daemon

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * State manager for IdeFormer daemon processor.
 *
 * Maintains thread-safe state transitions with mutex-based locking.
 * The state is represented by [IdeFormerDaemonState].
 */
class IdeFormerDaemonStateManager {
    private val mutex = Mutex()
    private var currentState: IdeFormerDaemonState = IdeFormerDaemonState()

    /**
     * Executes [action] with exclusive access to the state and replaces the state with the returned value.
     *
     * The action receives the current state and must return the new state.
     */
    suspend inline fun withStateLock(crossinline action: suspend (IdeFormerDaemonState) -> IdeFormerDaemonState) {
        // Unit is paired in only so this can reuse the single locked code path.
        withStateLockResult { state -> action(state) to Unit }
    }

    /**
     * Executes [action] with exclusive access to the state and returns a pair of (new state, result).
     *
     * The action receives the current state and must return a pair where the first element is the new state
     * and the second is a computed result.
     */
    suspend fun <T> withStateLockResult(action: suspend (IdeFormerDaemonState) -> Pair<IdeFormerDaemonState, T>): T {
        return mutex.withLock {
            // The action runs while the mutex is held, so it must not call back into this manager:
            // Kotlin's Mutex is not reentrant and a nested call would suspend forever.
            val (newState, result) = action(currentState)
            // If the action throws, this assignment is skipped and the previous state is kept
            // unchanged.
            currentState = newState
            result
        }
    }
}
