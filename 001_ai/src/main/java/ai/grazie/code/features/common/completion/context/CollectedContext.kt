package ai.grazie.code.features.common.completion.context

import ai.grazie.DataHolder

/**
 * One piece of context found for a completion: the [content] taken from the file at [path], the
 * [origin] that led to that file (e.g. "PathDistance") and the [type] of extraction.
 */
data class CollectedContext<Path>(
    val path: Path,
    val content: String,
    val origin: String,
    val type: ContextType,
) : DataHolder()

/**
 * A kind of extracted context; [name] is shown to people, [groupId] tells kinds apart.
 */
data class ContextType(val groupId: String, val name: String)
