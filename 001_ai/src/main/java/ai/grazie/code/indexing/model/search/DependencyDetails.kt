/*
 * Serializable record of dependency, version and revision strings plus a nullable path.
 */
package ai.grazie.code.indexing.model.search

import kotlinx.serialization.Serializable

@Serializable
public data class DependencyDetails(
    public val dependency: String,
    public val version: String,
    public val revision: String,
    public val path: String?,
)
