/*
 * Searches file contents by walking a read-only file system depth first, and streams the results
 * as a cold Flow. searchRecursively only wraps the walk in flow, so nothing is read until the flow
 * is collected, and each new collection walks the tree again. searchIn recurses into directories
 * in the order list returns their children, reads each text file whole, and emits a ContentMatch
 * as soon as the matcher finds something. Collectors therefore see results before the walk ends.
 */
package ai.grazie.code.files.model.search.content.scan

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.isDirectory
import ai.grazie.code.files.model.search.content.ContentMatch
import ai.solromex.rag.base.files.FileMetadata
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter
import ai.solromex.rag.base.files.readText
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow

/**
 * Walks [path] and everything under it that [filter] shows, runs [matcher] on the text of each
 * text file and emits the files with at least one match.
 */
internal fun <Path : Any> FileSystemProvider.ReadOnly<Path>.searchRecursively(
    path: Path,
    matcher: suspend (Path, String) -> List<DocumentProvider.DocumentRange>,
    filter: TraversalFilter<Path>,
): Flow<ContentMatch<Path>> = flow { searchIn(this, path, matcher, filter) }

/**
 * Carries the flow's collector down the recursion, so every level emits into the same flow.
 */
private suspend fun <Path : Any> FileSystemProvider.ReadOnly<Path>.searchIn(
    collector: FlowCollector<ContentMatch<Path>>,
    path: Path,
    matcher: suspend (Path, String) -> List<DocumentProvider.DocumentRange>,
    filter: TraversalFilter<Path>,
) {
    // The filter is checked before the directory test, so a hidden directory is skipped together
    // with everything under it.
    if (filter.hide(path, this)) return
    if (isDirectory(path)) {
        for (child in list(path)) searchIn(collector, child, matcher, filter)
    } else if (getFileContentType(path) == FileMetadata.FileContentType.Text) {
        val matches = matcher(path, readText(path))
        // A file is emitted only when the matcher returns at least one range; files without
        // matches produce nothing.
        if (matches.isNotEmpty()) collector.emit(ContentMatch(path, matches))
    }
}
