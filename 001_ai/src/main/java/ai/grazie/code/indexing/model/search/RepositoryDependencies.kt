/*
 * Pairs one repository with its list of dependency details as a single value that
 * kotlinx.serialization can encode and decode.
 */
package ai.grazie.code.indexing.model.search

import ai.grazie.code.indexing.model.repository.Repository
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryDependencies(
    val repository: Repository,
    val dependencies: List<DependencyDetails>,
)
