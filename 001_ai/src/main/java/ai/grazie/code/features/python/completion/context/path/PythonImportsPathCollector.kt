/*
 * Turns the imports of an origin file into context paths for Python completion. emitPaths first
 * asks the resolver and then the imports provider whether the origin applies. It then resolves the
 * collected imports concurrently, keeps distinct results and emits them into the receiving
 * collector. LanguageFilterCollector reads languageProvider through this class.
 */
package ai.grazie.code.features.python.completion.context.path

import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.features.common.completion.distinct
import ai.grazie.code.features.python.completion.context.PythonImportsResolver
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.model.ImportsProvider
import kotlin.time.Duration
import kotlinx.coroutines.flow.DEFAULT_CONCURRENCY
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapMerge

class PythonImportsPathCollector<Path>(
  private val importsProvider: ImportsProvider<Path>,
  private val importsResolver: PythonImportsResolver<Path>,
  internal val languageProvider: LanguageProvider<Path>,
  private val configuration: Configuration
) : PathCollector<Path> {
  override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
    // If either check fails, the method returns before emitting anything, so the caller gets no
    // paths for that origin.
    if (!importsResolver.isApplicable(origin)) {
      return
    }

    if (!importsProvider.isApplicable(origin)) {
      return
    }

    // A setting below 1 falls back to the library default, so 0 or -2 gives DEFAULT_CONCURRENCY
    // while 4 stays 4.
    val limitedConcurrency =
      if (configuration.concurrency < 1) DEFAULT_CONCURRENCY else configuration.concurrency

    // Up to limitedConcurrency resolve flows are collected at once, so results can arrive
    // interleaved rather than in import order.
    val resolved = importsProvider.collectImports(origin).flatMapMerge(limitedConcurrency) { imported ->
      importsResolver.resolve(origin, imported)
    }

    // Keep only distinct paths of Python files, then wrap them as imported context paths
    val pythonPaths = PythonImportsPathCollectorEmitPathsInlinedFilterClosure(
      PythonImportsPathCollectorEmitPathsInlinedMapClosure(resolved),
      this@PythonImportsPathCollector
    ).distinct()

    emitAll(PythonImportsPathCollectorEmitPathsInlinedMapClosure2(pythonPaths))
  }

  /**
   * The defaults come from the resolver's configuration, and emitPaths reads only concurrency.
   */
  data class Configuration(
    val searchEverywhereLimit: Int = PythonImportsResolver.Configuration.DEFAULT_SEARCH_EVERYWHERE_LIMIT,
    val searchEverywhereTimeout: Duration = PythonImportsResolver.Configuration.DEFAULT_SEARCH_EVERYWHERE_TIMEOUT,
    val fileSizeLimit: Long = PythonImportsResolver.Configuration.DEFAULT_FILE_SIZE_LIMIT,
    val concurrency: Int  = PythonImportsResolver.Configuration.DEFAULT_CONCURRENCY
  )
}
