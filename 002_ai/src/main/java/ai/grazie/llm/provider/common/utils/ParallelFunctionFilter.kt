package ai.grazie.llm.provider.common.utils

import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamFunctionCall
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.getAndUpdate

// Keeps only the first function call of a stream:
// once a further (parallel) function call starts, its chunks are dropped, other data still passes
internal class ParallelFunctionFilter() {
    private enum class State {
        START,
        FIRST_FUNCTION,
        REST
    }

    private val state = MutableStateFlow(State.START)

    /**
     * Chunks arriving before any function call pass unchanged; the first function call chunk,
     * named or not, moves to FIRST_FUNCTION.
     */
    fun test(t: LLMStreamData): Boolean {
        // getAndUpdate yields the state before this chunk, so the decision below uses it while the
        // update records this chunk.
        val prevState = state.getAndUpdate { prev -> when (prev) {
            State.START -> if (t is LLMStreamFunctionCall) State.FIRST_FUNCTION else State.START
            State.FIRST_FUNCTION -> if (!(t is LLMStreamFunctionCall && t.name != null)) State.FIRST_FUNCTION else State.REST
            State.REST -> State.REST
        } }
        return when (prevState) {
            State.START -> true
            // a named function call chunk here starts a second call and is dropped
            State.FIRST_FUNCTION -> !(t is LLMStreamFunctionCall && t.name != null)
            // After a second call started, every function call chunk is dropped, including unnamed
            // continuation chunks of that call.
            State.REST -> t !is LLMStreamFunctionCall
        }
    }
}
