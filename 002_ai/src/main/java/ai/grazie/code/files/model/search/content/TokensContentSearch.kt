package ai.grazie.code.files.model.search.content

import ai.solromex.rag.base.files.filter.TraversalFilter
import kotlinx.coroutines.flow.Flow

/**
 * Searches files under a root path for the given tokens, all looked for within one file.
 */
public interface TokensContentSearch<TPath> {
    /**
     * @param query tokens to be found in a single file; blank tokens are skipped
     * @param ignoreCase if the search should be case-insensitive
     * @param path root path to start a search from
     */
    public suspend fun searchByTokens(query: List<String>, ignoreCase: Boolean, path: TPath, filter: TraversalFilter<TPath>): Flow<ContentMatch<TPath>>
}
