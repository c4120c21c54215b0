/*
 * Turns paths from a read-only file system provider into FileSystemEntry trees. A recursive walk
 * lists folders down to a depth limit, drops files whose names fail the glob filter, and keeps
 * folders whatever the filter says. File entries carry name, extension, absolute path, hidden
 * flag, content type and sizes. The sizes always include bytes, plus a line count for small text
 * files.
 */
package ai.grazie.code.files.tool.read

import ai.grazie.code.files.model.FileSize
import ai.grazie.code.files.model.filter.GlobPattern
import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry
import ai.solromex.rag.base.files.FileMetadata
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.readText

/**
 * Starts the walk at depth 0 and returns null when the root path has no metadata.
 */
public suspend fun <Path> buildFileSystemEntryAndList(
    path: Path,
    fs: FileSystemProvider.ReadOnly<Path>,
    maxDepth: Int,
    unwrapSingleDirectoryPaths: Boolean = true,
    filter: GlobPattern? = null
): FileSystemEntry? = buildFileSystemEntryAndList(path, fs, maxDepth, unwrapSingleDirectoryPaths, filter, 0)

@Suppress("LABEL_NAME_CLASH")
private suspend fun <Path> buildFileSystemEntryAndList(
    path: Path,
    fs: FileSystemProvider.ReadOnly<Path>,
    maxDepth: Int,
    unwrapSingleDirectoryPaths: Boolean,
    filter: GlobPattern?,
    currentDepth: Int
): FileSystemEntry? {
    require(maxDepth > 0) { "The maximum recursion depth must be more than zero." }

    val metadata = fs.metadata(path) ?: return null

    return when (metadata.type) {
        FileMetadata.FileType.Directory -> {
            val files = fs.list(path)

            // Past maxDepth a folder survives only inside a chain of single-child folders, and
            // only when unwrapping is on. For example, with maxDepth 1, a folder at depth 2 with
            // two children returns null, while one with a single child is kept and recursed into.
            if (currentDepth > maxDepth && (!unwrapSingleDirectoryPaths || files.size > 1)) return null

            // Past the depth limit, a directory holding a single child is still unwrapped
            val childrenEntries = if (currentDepth < maxDepth || (unwrapSingleDirectoryPaths && files.size == 1)) {
                // mapNotNull drops children that fail the filter, lie too deep or lack metadata.
                files.mapNotNull { buildFileSystemEntryAndList(it, fs, maxDepth, unwrapSingleDirectoryPaths, filter, currentDepth + 1) }
            } else {
                // Null entries, unlike an empty list, mark a folder whose contents were not
                // listed.
                null
            }

            val folderEntity =
                fs.buildDirectoryEntry(path, metadata, childrenEntries)

            folderEntity
        }

        FileMetadata.FileType.File -> {
            // The filter is matched against the file name only, not the full path.
            if (currentDepth > maxDepth) return null
            else if (filter != null && !filter.matches(fs.name(path))) return null

            fs.buildFileEntry(path, metadata, FileSystemEntry.File.Content.None)
        }
    }
}

/**
 * Builds one entry without recursion, so folders get null entries.
 */
@Suppress("FunctionName")
public suspend fun <Path> FileSystemProvider.ReadOnly<Path>.buildFileSystemEntry(path: Path, metadata: FileMetadata): FileSystemEntry =
    when (metadata.type) {
        FileMetadata.FileType.Directory -> buildDirectoryEntry(path, metadata, null)
        FileMetadata.FileType.File -> buildFileEntry(path, metadata, FileSystemEntry.File.Content.None)
    }

@Suppress("FunctionName")
public suspend fun <Path> FileSystemProvider.ReadOnly<Path>.buildFileEntry(
    path: Path,
    metadata: FileMetadata,
    content: FileSystemEntry.File.Content,
): FileSystemEntry.File {
    // The content type is computed once and reused to decide whether lines are counted.
    val contentType = getFileContentType(path)
    return FileSystemEntry.File(
        name = name(path),
        extension = extension(path),
        path = toAbsolutePathString(path),
        content = content,
        hidden = metadata.hidden,
        contentType = contentType,
        size = buildFileSize(path, contentType),
    )
}

@Suppress("FunctionName")
public fun <Path> FileSystemProvider.ReadOnly<Path>.buildDirectoryEntry(
    path: Path,
    metadata: FileMetadata,
    entries: List<FileSystemEntry>?,
): FileSystemEntry.Folder = FileSystemEntry.Folder(
    name = name(path),
    path = toAbsolutePathString(path),
    entries = entries,
    hidden = metadata.hidden,
)

private suspend fun <Path> FileSystemProvider.ReadOnly<Path>.buildFileSize(path: Path, contentType: FileMetadata.FileContentType): List<FileSize> {
    val size = size(path)
    val bytesSize = FileSize.Bytes(size)
    // Lines are only counted for text files of at most 1 MiB
    val sizes = if (bytesSize.bytes > 1048576L || contentType != FileMetadata.FileContentType.Text) {
        listOf(bytesSize)
    } else {
        val content = readText(path)
        // lineSequence counts a trailing empty segment, so "a\nb\n" gives 3 and an empty file
        // gives 1.
        val linesSize = FileSize.Lines(content.lineSequence().count())
        listOf(bytesSize, linesSize)
    }
    return sizes
}
