package ai.grazie.utils.mpp.geo

import kotlinx.serialization.Serializable

/**
 * A country by its ISO 3166-1 alpha-2 code, e.g. "DE".
 */
@Serializable
@JvmInline
public value class Country(public val code: String)
