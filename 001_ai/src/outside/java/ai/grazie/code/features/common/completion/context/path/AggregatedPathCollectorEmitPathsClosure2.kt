package ai.grazie.code.features.common.completion.context.path

/**
 * Collects the paths of a single [PathCollector] for the captured origin and offset.
 */
internal class AggregatedPathCollectorEmitPathsClosure2(
  private val origin: Any,
  private val offset: Int,
) : suspend (PathCollector) -> Any? {
  /**
   * Receives one collector at a time; origin and offset stay fixed across every invocation.
   */
  override suspend fun invoke(collector: PathCollector): Any? {
    // Result type is Any? so callers must cast whatever paths returns.
    return paths(collector, origin, offset)
  }
}
