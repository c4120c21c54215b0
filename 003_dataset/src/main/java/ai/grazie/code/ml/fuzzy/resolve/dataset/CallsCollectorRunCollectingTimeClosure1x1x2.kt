/*
 * Serializes each usage entry to a JSON string with jsonSerializer and sends it to the write
 * channel, suspending while the channel cannot accept it.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset

import ai.grazie.code.ml.fuzzy.resolve.utils.UsageInfo

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.encodeToString

class CallsCollectorRunCollectingTimeClosure1x1x2(private val writeChannel: Channel<String>) : FlowCollector<UsageInfo> {
    override suspend fun emit(value: UsageInfo) {
        writeChannel.send(jsonSerializer.encodeToString(value))
    }
}
