package ai.grazie.code.indexing.model.repository

import kotlinx.serialization.Serializable

/** A repository, by the [name] searches name it with. */
@Serializable
data class Repository(val name: String)

/** A repository as an index job holds it. */
@Serializable
data class RepositoryExtended(val name: String)

/** The key of an indexed repository. */
@Serializable
data class RepositoryIdentifier(val name: String)
