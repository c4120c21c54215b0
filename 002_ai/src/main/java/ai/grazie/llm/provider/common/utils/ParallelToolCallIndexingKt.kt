@file:JvmName("ParallelToolCallIndexingKt")

package ai.grazie.llm.provider.common.utils

import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamToolCall
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Assigns sequential indices to streamed tool calls, so that chunks of parallel tool calls
 * can be told apart
 */
fun Flow<LLMStreamData>.parallelToolIndexing(): Flow<LLMStreamData> {
    // tool calls indexing
    var index = -1
    // The first named call gets index 0; unnamed chunks keep the last index, and chunks before any
    // named call get -1.
    return map { data ->
        if (data !is LLMStreamToolCall) return@map data
        // if we have a new function, means we started a new tool call, increase the index
        if (data.name != null) index++
        LLMStreamToolCall(data.choiceIndex, index, data.id, data.name, data.content, data.thoughtSignature)
    }
}
