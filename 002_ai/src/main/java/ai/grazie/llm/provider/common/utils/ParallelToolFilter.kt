/*
 * Keeps only the first tool call of a streamed LLM response and drops any later ones, passing all
 * non-tool items through. Each call to filterParallelTools creates its own ParallelToolFilter, so
 * the state machine follows one collection of the returned flow.
 */
package ai.grazie.llm.provider.common.utils

import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamToolCall
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.map

private class ParallelToolFilter {
    private enum class State {
        START, FIRST_TOOL, REST
    }

    private val state = MutableStateFlow(State.START)

    /**
     * getAndUpdate returns the state from before this item, so the item is judged against that
     * state. For text, tool(name=a), tool(name=null), tool(name=b), tool(name=null), the first
     * three are kept and the last two are dropped.
     */
    fun test(t: LLMStreamData): Boolean {
        val currentState = state.getAndUpdate { prev ->
            when (prev) {
                State.START -> {
                    if (t is LLMStreamToolCall) {
                        State.FIRST_TOOL
                    } else {
                        State.START
                    }
                }

                State.FIRST_TOOL -> {
                    if (t is LLMStreamToolCall && t.name != null) {
                        State.REST
                    } else {
                        State.FIRST_TOOL
                    }
                }

                State.REST -> State.REST
            }
        }

        return when (currentState) {
            State.START -> true
            // A tool chunk with a null name continues the first call and is kept. A named one
            // starts a second call and is dropped.
            State.FIRST_TOOL -> t !is LLMStreamToolCall || t.name == null
            State.REST -> t !is LLMStreamToolCall
        }
    }
}

public fun Flow<LLMStreamData>.filterParallelTools(): Flow<LLMStreamData> {
    val filter = ParallelToolFilter()
    // The surviving tool chunks all belong to one call, so their index is reset to 0.
    return filter { filter.test(it) }.map {
        if (it is LLMStreamToolCall) it.copy(index = 0) else it
    }
}
