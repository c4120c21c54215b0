/*
 * Restricts a read-only or read-write file system provider so that only paths under a given root
 * are visible, minus paths excluded by the given ignore files and entries carrying a default
 * ignored name. Both sandbox overloads build the same chain of three traversal filters joined with
 * `and` and apply it through `filter`.
 */
package ai.grazie.code.files.sandbox.standard

import ai.grazie.code.files.model.ignore.DotIgnoreFilter
import ai.grazie.code.files.model.ignore.toTraversalFilter
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.filter
import ai.solromex.rag.base.files.filter.PathFilters
import ai.solromex.rag.base.files.filter.TraversalFilter

public object FileSystemIgnoreSandbox {
    /**
     * Names are compared with exact equality against `fs.name(path)`, not as prefixes or patterns.
     */
    internal val defaultIgnores: List<String> = listOf(
        ".git", ".gitattributes",
    ) + DotIgnoreFilter.ALL_AI_IGNORE_FILE_NAMES

    public fun <Path> sandbox(
        dotIgnoreRoot: Path,
        ignoreFiles: List<Path>,
        fs: FileSystemProvider.ReadOnly<Path>,
    ): FileSystemProvider.ReadOnly<Path> = fs.filter(
        PathFilters.byRoot(dotIgnoreRoot)
            .and(fs.ignoreFilter(ignoreFiles))
            .and(defaultIgnoresFilter())
    )

    /**
     * Same filter chain as the read-only overload; this overload keeps the read-write return type.
     */
    public fun <Path> sandbox(
        dotIgnoreRoot: Path,
        ignoreFiles: List<Path>,
        fs: FileSystemProvider.ReadWrite<Path>,
    ): FileSystemProvider.ReadWrite<Path> = fs.filter(
        PathFilters.byRoot(dotIgnoreRoot)
            .and(fs.ignoreFilter(ignoreFiles))
            .and(defaultIgnoresFilter())
    )

    /**
     * Ignore files are collected into a set, so duplicates count once, and they are read through
     * the provider being wrapped.
     */
    private fun <Path> FileSystemProvider.ReadOnly<Path>.ignoreFilter(
        ignoreFiles: List<Path>,
    ): TraversalFilter<Path> =
        DotIgnoreFilter(this, ignoreFiles.toSet())
            .toTraversalFilter()

    // Hides entries whose name is one of the default ignored names
    private fun <Path> defaultIgnoresFilter(): TraversalFilter<Path> =
        object : TraversalFilter<Path> {
            // The name is looked up through the provider passed to `show`, not the one captured
            // when the filter was built.
            override suspend fun show(path: Path, fs: FileSystemProvider.ReadOnly<Path>): Boolean =
                fs.name(path) !in defaultIgnores
        }
}
