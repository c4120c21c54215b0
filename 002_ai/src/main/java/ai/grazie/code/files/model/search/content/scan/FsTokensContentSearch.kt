/*
 * Looks for a set of tokens in the files under a root and reports at most one range per file: the
 * range findMinPossibleRange returns, or nothing when it returns null.
 */
package ai.grazie.code.files.model.search.content.scan

import ai.grazie.code.files.model.search.content.ContentMatch
import ai.grazie.code.files.model.search.content.TokensContentSearch
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

public class FsTokensContentSearch<Path : Any>(public val fs: FileSystemProvider.ReadOnly<Path>) : TokensContentSearch<Path> {
    public override suspend fun searchByTokens(query: List<String>, ignoreCase: Boolean, path: Path, filter: TraversalFilter<Path>): Flow<ContentMatch<Path>> {
        if (query.isEmpty()) {
            return emptyFlow()
        }

        // Blank tokens are dropped and duplicates merged, and with ignoreCase the tokens are
        // lowercased, so ["Foo", "foo", " "] becomes {"foo"}.
        val queryTokens = query.filter { it.isNotBlank() }
            .map { if (ignoreCase) it.lowercase() else it }
            .toSet()

        if (queryTokens.isEmpty()) {
            return emptyFlow()
        }

        return fs.searchRecursively(path, { _, content ->
            listOfNotNull(findMinPossibleRange(content, queryTokens, ignoreCase))
        }, filter)
    }
}
