package ai.grazie.code.features.completion.tasks

import kotlin.time.Duration
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

/**
 * Re-emits elements of this flow until it completes or [timeout] elapses, whichever comes first.
 */
fun <T : Any> Flow<T>.takeUntilTimeout(timeout: Duration): Flow<T> = channelFlow {
    // Collection runs in a child coroutine so this body can race it against the timer.
    val collector = launch {
        collect {
            send(it)
            yield()
        }
    }
    // The timer stops as soon as collection finishes.
    val timer = launch {
        delay(timeout)
        collector.cancel()
    }
    collector.join()
    timer.cancel()
}
