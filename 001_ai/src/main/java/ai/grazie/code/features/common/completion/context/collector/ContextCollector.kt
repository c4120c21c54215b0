package ai.grazie.code.features.common.completion.context.collector

import ai.grazie.code.features.common.completion.context.CollectedContext

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow

/**
 * Interface for collecting context information from an origin entity.
 * 
 * This interface defines the contract for collecting contextual information from a specific origin.
 * Contexts are emitted either directly to a flow collector or, via [contexts], as a new flow that can be
 * further processed.
 *
 * @param Origin The type of origin entity to collect context from
 */
interface ContextCollector<Origin : Any?> {

  /**
   * Emits collected contexts to the receiver [FlowCollector].
   *
   * @param origin The origin entity to collect context from
   * @param offset The offset used to determine the starting position of the collection
   * */
  suspend fun FlowCollector<CollectedContext<Origin>>.emitContexts(origin: Origin, offset: Int)
}

/**
 * Returns a flow that emits the contexts collected for [path] at [offset].
 */
fun <Path> ContextCollector<Path>.contexts(path: Path, offset: Int): Flow<CollectedContext<Path>> =
  flow<CollectedContext<Path>> {
    // The flow is cold: nothing is collected until the returned flow is collected, and each
    // collection runs emitContexts again.
    emitContexts(path, offset)
  }
