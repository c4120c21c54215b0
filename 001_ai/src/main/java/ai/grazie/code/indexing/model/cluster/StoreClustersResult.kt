/*
 * Serializable result carrying the ids of clusters to index, as a set without duplicates.
 */
package ai.grazie.code.indexing.model.cluster

import kotlinx.serialization.Serializable

@Serializable
data class StoreClustersResult(
    val clusterIdsForIndexing: Set<String>,
)
