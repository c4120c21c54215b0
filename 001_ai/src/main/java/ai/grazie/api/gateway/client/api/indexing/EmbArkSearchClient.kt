/*
 * Sends code-search and dependency-search queries to a remote indexing server and returns the
 * parsed results. Each method packs its arguments into the matching SearchAPI request, posts it
 * through the inherited HTTP client with that endpoint's timeout, then parses the response body.
 * The client keeps no per-call state, so calls are independent.
 */
package ai.grazie.api.gateway.client.api.indexing

import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.cloud.withTimeout
import ai.grazie.client.common.logging.AnnotationLogger
import ai.grazie.client.common.logging.withAnnotationsLog
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.code.indexing.model.IndexAlias
import ai.grazie.code.indexing.model.client.StableSearchClient
import ai.grazie.code.indexing.model.search.DependencyId
import ai.grazie.code.indexing.model.search.SearchDependenciesResponse
import ai.grazie.code.indexing.model.search.SearchPipelineConfig
import ai.grazie.code.indexing.model.search.SearchResponse
import ai.grazie.code.indexing.model.search.SearchResultWithContent
import ai.grazie.indexing.server.api.SearchAPI
import ai.grazie.model.cloud.AuthType
import ai.grazie.utils.json.JSON

/**
 * Server address, auth type, HTTP client and JSON instance all go to the cloud client base class,
 * which supplies url, httpClient and json.
 */
internal class EmbArkSearchClient(
    server: String,
    authType: AuthType,
    httpClient: SuspendableHTTPClient,
    json: JSON,
    annotationLogger: AnnotationLogger,
) : SuspendableCloudClient(server, authType, httpClient, json), StableSearchClient {
    /**
     * Exposes the constructor's logger as a mutable property that overrides one required by a
     * supertype.
     */
    override var annotationLogger: AnnotationLogger = annotationLogger

    override suspend fun search(
        indexAlias: IndexAlias,
        text: String,
        repository: String,
        revision: String?,
        branch: String?,
        maxResults: Int,
        minScore: Double,
        pathFilter: String?,
        logAllowed: Boolean,
        searchPipelineConfig: SearchPipelineConfig,
        step: Int,
        candidatesWithContent: List<SearchResultWithContent>?
    ): SearchResponse {
        // Arguments are positional, so their order must match the Request constructor's parameter
        // order.
        val request = SearchAPI.Search.Request(
            indexAlias,
            text,
            repository,
            revision,
            branch,
            maxResults,
            minScore,
            pathFilter,
            logAllowed,
            searchPipelineConfig,
            step,
            candidatesWithContent,
        )
        val api = SearchAPI.Search
        // A fresh options object per call; withTimeout then derives the timeout from the chosen
        // endpoint.
        val requestOptions = RequestOptions()
        // Serializes the request and posts it to the endpoint of the API, with annotation logging around the call
        val response = withAnnotationsLog {
            httpClient.send(
                url(api),
                json.bytes(SearchAPI.Search.Request.serializer(), request),
                requestOptions.withTimeout(api),
            )
        }
        // Throws NullPointerException if the response has no body.
        val c = response.content!!
        // Parsing uses JSON.Default, while the request body was written with the injected json
        // instance.
        val searchResponse = JSON.Default.parse(
            SearchAPI.Search.Response.serializer(),
            c
        )
        // The endpoint wraps the result, so only the inner searchResponse is returned.
        return searchResponse.searchResponse
    }

    override suspend fun searchDependencies(
        indexAlias: IndexAlias,
        text: String,
        dependencies: List<DependencyId>,
        maxResults: Int,
        minScore: Double,
        logAllowed: Boolean,
        searchPipelineConfig: SearchPipelineConfig
    ): SearchDependenciesResponse {

        // Same positional construction as in search; the order must match the constructor.
        val request = SearchAPI.SearchDependencies.Request(
            indexAlias,
            text,
            dependencies,
            maxResults,
            minScore,
            logAllowed,
            searchPipelineConfig
        )

        val api = SearchAPI.SearchDependencies
        val requestOptions = RequestOptions()
        // Serializes the request and posts it to the endpoint of the API, with annotation logging around the call
        val response = withAnnotationsLog {
            httpClient.send(
                url(api),
                json.bytes(SearchAPI.SearchDependencies.Request.serializer(), request),
                requestOptions.withTimeout(api),
            )
        }
        val c = response.content!!
        // Unlike search, this body is parsed directly as SearchDependenciesResponse, with no
        // wrapper to unpack.
        return JSON.Default.parse(
            SearchDependenciesResponse.serializer(),
            c
        )
    }
}
