package ai.grazie.code.files.model.ignore

import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter

/**
 * Retrieve the traversal filter by consulting the [DotIgnoreFilter.isIgnored] function.
 *
 * @param Path The type of the path.
 * @return A [TraversalFilter] instance.
 */
public fun <Path> DotIgnoreFilter<Path>.toTraversalFilter(): TraversalFilter<Path> =
    object : TraversalFilter<Path> {
        // The path is shown exactly when the dot-ignore filter does not ignore it, so an ignored
        // directory is not traversed.
        override suspend fun show(path: Path, fs: FileSystemProvider.ReadOnly<Path>): Boolean =
            !this@toTraversalFilter.isIgnored(path)
    }
