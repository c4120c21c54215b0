/*
 * Holds one import's name with a nullable alias, and can be serialized with kotlinx.serialization.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import kotlinx.serialization.Serializable

@Serializable
data class ImportItem(val name: String, val alias: String?)
