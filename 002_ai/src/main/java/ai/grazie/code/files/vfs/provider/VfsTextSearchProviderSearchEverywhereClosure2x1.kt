/*
 * Turns each match reported through a five-argument suspend callback into one TextMatch emitted on
 * the wrapped flow collector, so matches stream out as they are found.
 */
package ai.grazie.code.files.vfs.provider

import ai.grazie.code.files.model.search.TextMatch
import ai.grazie.code.files.vfs.VirtualPath
import kotlinx.coroutines.flow.FlowCollector

internal class VfsTextSearchProviderSearchEverywhereClosure2x1(
    private val collector: FlowCollector<TextMatch<VirtualPath>>
) : suspend (VirtualPath, String, Int, Int, Int) -> Unit {
    // The matched line text is not part of the emitted match.
    override suspend fun invoke(
        filePath: VirtualPath,
        text: String,
        lineNumber: Int,
        start: Int,
        end: Int
    ) {
        // Positional arguments depend on TextMatch's parameter order, and start and end are both
        // Int, so a swap there would still compile.
        collector.emit(TextMatch(filePath, lineNumber, start, end))
    }
}
