/*
 * Serializable pair of dependency and version strings; data-class equality compares both fields.
 */
package ai.grazie.code.indexing.model.search

import kotlinx.serialization.Serializable

@Serializable
public data class DependencyId(
    public val dependency: String,
    public val version: String,
)
