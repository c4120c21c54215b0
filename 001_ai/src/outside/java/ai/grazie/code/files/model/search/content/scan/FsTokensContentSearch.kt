package ai.grazie.code.files.model.search.content.scan

import ai.grazie.code.files.model.search.content.ContentMatch
import ai.grazie.code.files.model.search.content.TokensContentSearch
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/**
 * Represents a search reading content from files and searching for a given list of tokens.
 * The algorithm for find content that contains all tokens from the query is based on two pointers moving along the content to find the smallest window with a minimum length of content.
 */
public class FsTokensContentSearch<Path>(
    public val fs: FileSystemProvider.ReadOnly<Path>,
) : TokensContentSearch<Path> {
    /**
     * Reports for each file under path the single shortest range that holds every distinct
     * non-blank token of the query.
     */
    override suspend fun searchByTokens(
        query: List<String>,
        ignoreCase: Boolean,
        path: Path,
        filter: TraversalFilter<Path>,
    ): Flow<ContentMatch<Path>> {
        if (query.isEmpty()) {
            return emptyFlow()
        }

        // Blank tokens are dropped and, when ignoring case, the rest are lowercased so they match
        // the lowercased content.
        val tokens = query.filter { it.isNotBlank() }.map { if (ignoreCase) it.lowercase() else it }
        val distinctQueryTokens = tokens.toSet()

        // A query of only blank tokens is treated like an empty one.
        if (distinctQueryTokens.isEmpty()) {
            return emptyFlow()
        }

        val matcher = { _: Path, content: String ->
            listOfNotNull(findMinPossibleRange(content, distinctQueryTokens, ignoreCase))
        }

        return searchRecursively(
            fs,
            path,
            FsTokensContentSearchSearchByTokensClosure2(matcher),
            filter
        )
    }
}
