package ai.grazie.code.indexing.model.search

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/** How a search runs: nearest neighbours only, or expanding the query, retrieving and reranking. */
@SafeJsExport
@Serializable
enum class SearchPipelineType(val value: String) {
    /**
     * The serializer writes the constant name, not [value]. The lowercase string must be read from
     * [value] explicitly wherever it is needed.
     */
    NEIGHBOR_SEARCH("neighbor_search"),
    EXPAND_RETRIEVE_RERANK("expand_retrieve_rerank"),
}

/** How found items are reranked. */
@SafeJsExport
@Serializable
enum class RerankerConfig(val value: String) {
    POINTWISE_RELEVANCE("pointwise_relevance"),
}

/** How a query is expanded before retrieval. */
@SafeJsExport
@Serializable
enum class ExpansionConfig(val value: String) {
    HYDE_DECOMPOSE("hyde_decompose"),
}
