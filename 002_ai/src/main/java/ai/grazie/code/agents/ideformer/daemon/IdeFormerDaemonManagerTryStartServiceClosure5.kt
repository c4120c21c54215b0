package ai.grazie.code.agents.ideformer.daemon

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class IdeFormerDaemonManagerTryStartServiceClosure5(
    private val ideFormerStarted: AtomicBoolean,
    private val serverPid: AtomicLong,
    private val manager: IdeFormerDaemonManager,
) : suspend (CoroutineScope) -> Unit {
    // Polls until the service reports it has started and a server PID is known.
    override suspend fun invoke(scope: CoroutineScope) {
        // Both flags are read on every pass; leaving once only one is set would resume before a
        // usable PID exists. The loop has no timeout, so it only ends by cancellation.
        while (!(ideFormerStarted.get() && serverPid.get() > 0)) {
            // delay suspends rather than blocks, and it is where cancellation of the waiting
            // coroutine is observed.
            delay(manager.config.startCheckDelayMillis)
        }
    }
}
