package ai.grazie.code.indexing.model

import kotlinx.serialization.Serializable

/**
 * Which index of a repository an index job builds or a listing shows.
 */
@Serializable
data class IndexDescriptor(val indexAlias: IndexAlias)
