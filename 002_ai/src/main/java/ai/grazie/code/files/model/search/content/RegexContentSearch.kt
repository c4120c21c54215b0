package ai.grazie.code.files.model.search.content

import ai.solromex.rag.base.files.filter.TraversalFilter
import kotlinx.coroutines.flow.Flow

/**
 * Searches file contents under a root path for matches of a single regular expression.
 */
public interface RegexContentSearch<TPath> {
    /**
     * @param query regular expression to match against file contents
     * @param path root path to start a search from
     */
    public suspend fun searchByRegex(query: Regex, path: TPath, filter: TraversalFilter<TPath>): Flow<ContentMatch<TPath>>
}
