/*
 * Converts each match passed to this five-argument suspend callback into one TextMatch and emits
 * it on the wrapped flow collector, one emission per call.
 */
package ai.grazie.code.files.vfs.provider

import ai.grazie.code.files.model.search.TextMatch
import ai.grazie.code.files.vfs.VirtualPath
import kotlinx.coroutines.flow.FlowCollector

internal class VfsTextSearchProviderSearchInClosure2x1(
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
