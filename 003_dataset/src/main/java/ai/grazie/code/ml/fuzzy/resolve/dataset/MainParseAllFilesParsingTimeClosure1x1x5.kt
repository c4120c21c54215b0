/*
 * Consumes each file and syntax-tree pair: it stores the tree in the shared cache keyed by path
 * and counts it, and every 10,000 files it logs progress and checks memory.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import java.io.File
import java.nio.file.Path
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.yield

internal class MainParseAllFilesParsingTimeClosure1x1x5(
  private val fileToAstCache: ConcurrentHashMap<Path, SyntaxNode>,
  private val parsedFileCount: AtomicInteger,
  private val isCancelled: AtomicReference<Boolean?>,
  private val runtime: Runtime,
) : suspend (Pair<File, SyntaxNode>) -> Unit {
  override suspend fun invoke(pair: Pair<File, SyntaxNode>) {
    val (file, ast) = pair
    fileToAstCache[file.toPath()] = ast
    val count = parsedFileCount.incrementAndGet()
    // Only exact multiples trigger the check: counts 10000 and 20000 do, 10001 does not.
    if (count % 10_000 == 0) {
      println("Parsed $count files")
      // Stop the whole parsing run once memory gets tight
      if (isMemoryUsageHigh(runtime)) {
        // The flag is set before throwing so that code reading this shared flag can also stop.
        isCancelled.set(true)
        throw CancellationException()
      }
    }
    // Suspends briefly so other coroutines can run and pending cancellation is noticed between
    // files.
    yield()
  }
}
