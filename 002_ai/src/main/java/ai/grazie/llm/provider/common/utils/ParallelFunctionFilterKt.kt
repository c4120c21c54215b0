/*
 * Drops the chunks of every function call after the first one in the stream, passing other data
 * through, using one stateful ParallelFunctionFilter.
 */
@file:JvmName("ParallelFunctionFilterKt")

package ai.grazie.llm.provider.common.utils

import ai.grazie.model.llm.data.stream.LLMStreamData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter

/**
 * use [ParallelFunctionFilter] to filter parallel functions from stream.
 */
internal fun Flow<LLMStreamData>.filterParallelFunctions(): Flow<LLMStreamData> {
    val filter = ParallelFunctionFilter()
    return filter { filter.test(it) }
}
