package ai.grazie.code.files.model

import ai.solromex.rag.base.files.FileMetadata
import ai.solromex.rag.base.files.FileSystemProvider

/**
 * The names of the path's ancestors and of the path itself, outermost first.
 */
fun <Path> Path.components(fs: FileSystemProvider.ReadOnly<Path>): List<String> =
    generateSequence(this) { fs.parent(it) }.map { fs.name(it) }.toList().asReversed()

/**
 * Whether [other] is this path or lies under it; whole names are compared, so "a/b" does not
 * contain "a/bc".
 */
fun <Path> Path.contains(other: Path, fs: FileSystemProvider.ReadOnly<Path>): Boolean {
    // Each call walks the whole parent chain of both paths, so cost grows with depth.
    val outer = components(fs)
    val inner = other.components(fs)
    // This is a prefix check on whole names. The components of "a/bc" end in "bc", which differs
    // from "b", so "a/b" does not contain "a/bc".
    return inner.size >= outer.size && inner.subList(0, outer.size) == outer
}

suspend fun <Path> FileSystemProvider.ReadOnly<Path>.isFile(path: Path): Boolean =
    metadata(path)?.type == FileMetadata.FileType.File

suspend fun <Path> FileSystemProvider.ReadOnly<Path>.isDirectory(path: Path): Boolean =
    metadata(path)?.type == FileMetadata.FileType.Directory
