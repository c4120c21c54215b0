/*
 * Declares the request and response bodies of two index-search endpoints, each an API object keyed
 * by its path. Neither overrides prefix, httpMethod or isSse, so both are sent as POST with no
 * prefix and answer with a single body rather than an event stream.
 */
package ai.grazie.indexing.server.api

import ai.grazie.code.indexing.model.IndexAlias
import ai.grazie.code.indexing.model.search.DependencyId
import ai.grazie.code.indexing.model.search.SearchPipelineConfig
import ai.grazie.code.indexing.model.search.SearchResponse
import ai.grazie.code.indexing.model.search.SearchResultWithContent
import ai.grazie.model.cloud.API
import kotlinx.serialization.Serializable

/**
 * The search endpoints of the EmbArk index service.
 */
object SearchAPI {
    object Search : API {
        /**
         * With url("s/", AuthType.User, AuthVersion.V5) this gives "s/user/v5/embark/search",
         * because the trailing slash of the server is trimmed before the parts are joined.
         */
        override val path: String = "/embark/search"

        @Serializable
        data class Request(
            val indexAlias: IndexAlias,
            val text: String,
            val repository: String,
            val revision: String?,
            val branch: String?,
            val maxResults: Int,
            val minScore: Double,
            val pathFilter: String?,
            val logAllowed: Boolean,
            val searchPipelineConfig: SearchPipelineConfig,
            val step: Int,
            val candidatesWithContent: List<SearchResultWithContent>?,
        )

        @Serializable
        data class Response(val searchResponse: SearchResponse)
    }

    object SearchDependencies : API {
        /**
         * Extends the Search path by one segment, so the two endpoints differ only in their last
         * part.
         */
        override val path: String = "/embark/search/dependencies"

        @Serializable
        data class Request(
            val indexAlias: IndexAlias,
            val text: String,
            val dependencies: List<DependencyId>,
            val maxResults: Int,
            val minScore: Double,
            val logAllowed: Boolean,
            val searchPipelineConfig: SearchPipelineConfig,
        )
    }
}
