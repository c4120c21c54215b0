/*
 * Drains the string channel into the collector's output file in batches of up to 1000 entries,
 * each written as newline-joined lines, then a newline and a flush.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.chunked
import kotlinx.coroutines.flow.receiveAsFlow

class CallsCollectorRunCollectingTimeClosure1x1x1(
    private val callsCollector: CallsCollector,
    private val writeChannel: Channel<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // The file is closed only once the channel is closed and drained.
        callsCollector.outputFie.bufferedWriter().use { writer ->
            writeChannel.receiveAsFlow().chunked(1000).collect { uiList ->
                writer.write(uiList.joinToString("\n"))
                writer.newLine()
                writer.flush()
            }
        }
    }
}
