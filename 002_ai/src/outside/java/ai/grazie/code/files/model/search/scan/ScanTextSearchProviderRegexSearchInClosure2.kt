/*
 * Runs a regex search over one path as a suspend function that emits into a flow collector, taking
 * the file system, filter and pre-filter limit from the given Regex provider.
 */
package ai.grazie.code.files.model.search.scan

import ai.grazie.code.files.model.search.TextMatch
import kotlinx.coroutines.flow.FlowCollector

@OptIn(DelicateCodeFilesSearchApi::class)
internal class ScanTextSearchProviderRegexSearchInClosure2<Path : Any>(
    private val path: Path,
    private val recursive: Boolean,
    private val receiver: ScanTextSearchProvider.Regex<Path>,
    private val regex: Regex,
) : suspend (FlowCollector<TextMatch<Path>>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<TextMatch<Path>>) {
        with(ScanTextSearchProvider) {
            // Each line yields one TextMatch per regex hit, with inclusive start and end columns:
            // the pattern ab on the line xabyab gives columns 1 to 2 and 4 to 5.
            collector.searchIn(path, recursive, receiver.fs, receiver.filter, receiver.preFilterLimit) { filePath, line, lineNumber ->
                regex.findAll(line).map { match ->
                    TextMatch(filePath, lineNumber, match.range.first, match.range.last)
                }
            }
        }
    }
}
