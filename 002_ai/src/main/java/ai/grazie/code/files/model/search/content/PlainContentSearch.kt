package ai.grazie.code.files.model.search.content

import ai.solromex.rag.base.files.filter.TraversalFilter
import kotlinx.coroutines.flow.Flow

/**
 * Searches file contents under a root path for literal occurrences of any of several strings.
 */
public interface PlainContentSearch<TPath> {
    /**
     * @param query strings to look for; every occurrence of any of them is matched
     * @param path root path to start a search from
     */
    public suspend fun searchByText(query: Collection<String>, ignoreCase: Boolean, path: TPath, filter: TraversalFilter<TPath>): Flow<ContentMatch<TPath>>
}
