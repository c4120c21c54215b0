package ai.grazie.code.files.model.search.scan

import ai.grazie.code.files.model.search.TextMatch

import kotlinx.coroutines.flow.FlowCollector

/**
 * Body of the flow emitted by the regex text search: scans the files under [path]
 * and emits a [TextMatch] for every occurrence of [regex] in each line.
 */
internal class ScanTextSearchProviderRegexSearchInClosure2<TPath>(
    private val path: TPath,
    private val recursive: Boolean,
    private val owner: ScanTextSearchProvider.Regex<TPath>,
    private val regex: Regex,
) : suspend (FlowCollector<TextMatch<TPath>>) -> Unit {
    /**
     * Match columns come from the match range, so both ends are inclusive. For "abc" matching in
     * "xxabc" the match starts at 2 and ends at 4.
     */
    override suspend fun invoke(collector: FlowCollector<TextMatch<TPath>>) {
        with(ScanTextSearchProvider) {
            // The traversal settings come from the owning provider, so every search it runs shares
            // one file system, filter and pre-filter limit.
            searchIn(collector, path, recursive, owner.fs, owner.filter, owner.preFilterLimit) { filePath, line, lineNumber ->
                regex.findAll(line).map { match ->
                    TextMatch(filePath, lineNumber, match.range.first, match.range.last)
                }
            }
        }
    }
}
