/*
 * Runs as a flow body that walks a file tree: the path is filtered, emitted if the query accepts
 * it, and a directory's children are each searched through provider.searchRecursively into the
 * same collector. Listing errors are logged and treated as an empty directory.
 */
package ai.grazie.code.files.model.search.structure.scan

import ai.grazie.code.files.model.isDirectory
import ai.grazie.code.files.model.search.structure.StructureSearchProvider
import ai.solromex.rag.base.files.filter.TraversalFilter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * Flow body that emits a match for [path] and, for directories, the matches of all children,
 * skipping everything hidden by [filter].
 */
internal class ScanStructureSearchProviderSearchRecursivelyClosure<Path>(
    private val filter: TraversalFilter<Path>,
    private val path: Path,
    private val provider: ScanStructureSearchProvider<Path>,
    private val query: suspend (Path) -> Boolean
) : suspend (FlowCollector<StructureSearchProvider.PathMatch<Path>>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<StructureSearchProvider.PathMatch<Path>>) {
        // Returning before the query means a hidden directory's whole subtree is skipped too.
        if (filter.hide(path, provider.fs)) return

        if (query(path)) {
            collector.emit(StructureSearchProvider.PathMatch(path))
        }

        if (!provider.fs.isDirectory(path)) return

        val paths = try {
            provider.fs.list(path)
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation is not swallowed by the generic catch below.
            throw e
        } catch (e: Exception) {
            ScanStructureSearchProvider.logger.warn(e) { "Failed to list directory $path: ${e.message}" }
            listOf()
        }
        for (subpath in paths) {
            // Each child flow is fully collected before the next starts, giving depth-first
            // pre-order output.
            collector.emitAll(provider.searchRecursively(subpath, query, filter))
        }
    }
}
