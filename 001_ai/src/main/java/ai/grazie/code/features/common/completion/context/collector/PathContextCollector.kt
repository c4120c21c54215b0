package ai.grazie.code.features.common.completion.context.collector

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.extractor.FromPathContextExtractor
import ai.grazie.code.features.common.completion.context.extractor.contexts
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.features.common.completion.context.path.paths

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flatMapConcat

/**
 * Implementation of [ContextCollector] that uses a [PathCollector] to discover paths and a
 * [FromPathContextExtractor] to extract context from those paths.
 *
 * This collector implements the two-step process:
 *
 *   1. Paths are collected from an origin entity using the pathCollector.
 *   2. Each path is then processed by the contextExtractor to determine relevant context information.
 *
 * The collected context is emitted as a flow of [CollectedContext] objects.
 */
class PathContextCollector<Origin: Any?>(
  private val pathCollector: PathCollector<Origin>,
  private val contextExtractor: FromPathContextExtractor<Origin>
) : ContextCollector<Origin> {

  /**
   * flatMapConcat is marked experimental in kotlinx.coroutines, so the opt-in is required to call
   * it.
   */
  @OptIn(ExperimentalCoroutinesApi::class)
  override suspend fun FlowCollector<CollectedContext<Origin>>.emitContexts(
    origin: Origin,
    offset: Int
  ) {
    // The extractor is prepared once, before any path is produced, so every later contexts call
    // sees state for this origin and offset.
    contextExtractor.prepare(origin, offset)
    // flatMapConcat keeps path order: all contexts of one path are emitted before the next path's
    // flow starts, with no interleaving.
    pathCollector.paths(origin, offset)
      .flatMapConcat { path -> contextExtractor.contexts(path) }
      .collect(this)
  }

}
