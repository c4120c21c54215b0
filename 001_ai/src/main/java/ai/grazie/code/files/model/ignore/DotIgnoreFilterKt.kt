@file:JvmName("DotIgnoreFilterKt")

package ai.grazie.code.files.model.ignore

import ai.solromex.rag.base.files.filter.TraversalFilter

/**
 * Converts this [DotIgnoreFilter] into a [TraversalFilter].
 *
 * @return A [TraversalFilter] that filters out paths ignored by this [DotIgnoreFilter].
 */
fun <Path> DotIgnoreFilter<Path>.toTraversalFilter(): TraversalFilter<Path> = TraversalFilter { path, _ ->
    !isIgnored(path)
}
