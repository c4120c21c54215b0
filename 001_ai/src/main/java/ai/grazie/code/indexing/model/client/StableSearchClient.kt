/*
 * Two suspend lookups with the same shape: query text, a result cap, a score floor and a pipeline
 * choice.
 */
package ai.grazie.code.indexing.model.client

import ai.grazie.code.indexing.model.IndexAlias
import ai.grazie.code.indexing.model.ProductionIndices
import ai.grazie.code.indexing.model.search.DependencyId
import ai.grazie.code.indexing.model.search.SearchDependenciesResponse
import ai.grazie.code.indexing.model.search.SearchPipelineConfig
import ai.grazie.code.indexing.model.search.SearchResponse
import ai.grazie.code.indexing.model.search.SearchResultWithContent

/**
 * Searches the EmbArk indices of a repository at a revision; by default the code-block index, plain search.
 */
interface StableSearchClient {
    /**
     * Callers must give text, repository, revision (which may be null) and maxResults; the rest
     * default to the code-block index, minScore 0.0, no branch or path filter, logging off and the
     * search-only pipeline.
     */
    suspend fun search(
        indexAlias: IndexAlias = ProductionIndices.CodeBlocks,
        text: String,
        repository: String,
        revision: String?,
        branch: String? = null,
        maxResults: Int,
        minScore: Double = 0.0,
        pathFilter: String? = null,
        logAllowed: Boolean = false,
        searchPipelineConfig: SearchPipelineConfig = SearchPipelineConfig.SearchOnly,
        step: Int = 0,
        candidatesWithContent: List<SearchResultWithContent>? = null,
    ): SearchResponse

    /**
     * Unlike search, the index alias has no default and there is no revision, branch or path
     * filter; dependencies name what is searched.
     */
    suspend fun searchDependencies(
        indexAlias: IndexAlias,
        text: String,
        dependencies: List<DependencyId>,
        maxResults: Int,
        minScore: Double = 0.0,
        logAllowed: Boolean = false,
        searchPipelineConfig: SearchPipelineConfig = SearchPipelineConfig.SearchOnly,
    ): SearchDependenciesResponse
}
