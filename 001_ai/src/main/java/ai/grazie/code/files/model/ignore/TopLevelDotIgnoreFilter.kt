package ai.grazie.code.files.model.ignore

import ai.solromex.rag.base.files.FileSystemProvider

/**
 * A [DotIgnoreFilter] over the ignore files (`.gitignore`, `.aiignore`, ...) that stand directly
 * in one of [roots]; ignore files deeper in the tree are not read.
 */
fun <Path> createTopLevelDotIgnoreFilter(
    roots: Set<Path>,
    fileSystemProvider: FileSystemProvider.ReadOnly<Path>,
): DotIgnoreFilter<Path> = DotIgnoreFilter(
    fileSystemProvider,
    roots.flatMap { root -> DotIgnoreFilter.ALL_DOT_IGNORE_FILE_NAMES.map { fileSystemProvider.joinPath(root, it) } }.toSet(),
)
