package ai.solromex.rag.base.files.filter

import ai.grazie.code.files.model.contains

/**
 * Ready-made traversal filters.
 */
object PathFilters {
    /**
     * Shows [root] and the paths under it.
     */
    fun <Path> byRoot(root: Path): TraversalFilter<Path> = TraversalFilter { path, fs -> root.contains(path, fs) }
}
