/*
 * Error handler for a flow of file and syntax-tree pairs: it rethrows cancellation so a memory
 * stop propagates, and logs and swallows any other error.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector

internal class MainParseAllFilesParsingTimeClosure1x1x6 :
  suspend (FlowCollector<Pair<File, SyntaxNode>>, Throwable) -> Unit {
  override suspend fun invoke(
    collector: FlowCollector<Pair<File, SyntaxNode>>,
    e: Throwable
  ) {
    if (e is CancellationException) throw e
    println("Error processing file: ${e.message}")
  }
}
