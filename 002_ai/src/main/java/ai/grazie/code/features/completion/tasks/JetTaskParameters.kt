/*
 * Bundles a prefix, a suffix, an optional file path and a Context into one value.
 */
package ai.grazie.code.features.completion.tasks

import ai.grazie.model.jet.Context

internal data class JetTaskParameters(
    val prefix: String,
    val suffix: String,
    val filepath: String?,
    val context: Context,
)
