package ai.grazie.code.files.tool.read

import ai.grazie.code.files.model.filter.GlobPattern
import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry
import ai.solromex.rag.base.files.FileMetadata
import ai.solromex.rag.base.files.FileSystemProvider

/**
 * Builds a tree of entries rooted at path by recursion, returning null when the path has no
 * metadata or is pruned by depth or filter.
 */
suspend fun <Path> listDirectory(
    path: Path,
    fs: FileSystemProvider.ReadOnly<Path>,
    maxDepth: Int,
    unwrapSingleFolderPaths: Boolean = true,
    filter: GlobPattern? = null,
    currentDepth: Int = 0,
): FileSystemEntry? {
    // A null result makes the parent's mapNotNull drop this child.
    val metadata = fs.metadata(path) ?: return null
    return when (metadata.type) {
        FileMetadata.FileType.File -> {
            // Files are kept up to and including maxDepth, so with maxDepth 1 a file at depth 2 is
            // dropped.
            if (currentDepth > maxDepth) return null
            if (filter != null && !filter.matches(fs.name(path))) return null
            FileSystemEntry.File.of(path, fs = fs)
        }

        FileMetadata.FileType.Directory -> {
            val files = fs.list(path)
            // Past the limit, a folder survives only while unwrapping and holding exactly one
            // child, so a single-child chain is followed to its end.
            if (currentDepth > maxDepth && (!unwrapSingleFolderPaths || files.size > 1)) {
                return null
            }

            // Descend while below the depth limit, or keep unwrapping a chain of single-child folders
            val entries = when {
                // The filter applies only to files, so a folder whose files all fail it still
                // appears with no entries.
                currentDepth < maxDepth || (unwrapSingleFolderPaths && files.size == 1) -> files.mapNotNull {
                    listDirectory(
                        it,
                        fs = fs,
                        maxDepth = maxDepth,
                        unwrapSingleFolderPaths = unwrapSingleFolderPaths,
                        filter = filter,
                        currentDepth = currentDepth + 1,
                    )
                }

                else -> emptyList()
            }
            // At exactly maxDepth with several children, the folder is returned with an empty
            // entry list.
            FileSystemEntry.Folder.of(path, entries, fs = fs)
        }
    }
}
