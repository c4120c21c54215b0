/*
 * Serializable record of one context item, holding its path, content, language, origin and a
 * picker that may be null.
 */
package ai.grazie.code.features.common.cli.completion.context

import kotlinx.serialization.Serializable

@Serializable
data class ContextItemJson(
    val path: String,
    val content: String,
    val language: String,
    val origin: String,
    val picker: String?,
)
