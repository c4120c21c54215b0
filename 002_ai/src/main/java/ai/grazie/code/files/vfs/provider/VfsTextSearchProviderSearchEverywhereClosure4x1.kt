/*
 * Forwards each match reported through a five-argument suspend callback as one TextMatch on the
 * wrapped flow collector; emit suspends until downstream handles the value, and any exception it
 * throws propagates out of invoke.
 */
package ai.grazie.code.files.vfs.provider

import ai.grazie.code.files.model.search.TextMatch
import ai.grazie.code.files.vfs.VirtualPath
import kotlinx.coroutines.flow.FlowCollector

internal class VfsTextSearchProviderSearchEverywhereClosure4x1(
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
        // Named arguments keep path, line and offsets mapped correctly whatever order TextMatch
        // declares its parameters in.
        collector.emit(
            TextMatch(
                path = filePath,
                lineNumber = lineNumber,
                start = start,
                end = end
            )
        )
    }
}
