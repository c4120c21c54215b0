package ai.grazie.code.features.common.completion.context.path

import ai.grazie.DataHolder

/**
 * A candidate file for context, with the [origin] naming how it was found.
 */
data class ContextPath<out Path>(val path: Path, val origin: String) : DataHolder()
