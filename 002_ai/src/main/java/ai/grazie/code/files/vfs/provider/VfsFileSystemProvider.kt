/*
 * Adapts a virtual file system to a read/write file system provider keyed by virtual paths. The
 * path helpers (join, parent, name, extension, relativize) work on path values alone and never
 * consult the file system. Queries and changes go to the file system's lookup, create, write,
 * move, copy and delete calls. A missing file reads as empty bytes with size 0, whereas
 * content-type lookup and listing throw for absent targets. Streams wrap the virtual source and
 * sink in kotlinx-io buffering.
 */
package ai.grazie.code.files.vfs.provider

import ai.grazie.code.files.vfs.VirtualPath
import ai.grazie.code.files.vfs.VirtualSink
import ai.grazie.code.files.vfs.VirtualSource
import ai.grazie.code.files.vfs.memory.VirtualFileSystem
import ai.grazie.code.files.vfs.memory.writeFile
import ai.solromex.rag.base.files.FileMetadata
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.io.Sink
import kotlinx.io.Source
import kotlinx.io.buffered

/**
 * FileProvider implementation backed by [ai.grazie.code.files.vfs.memory.VirtualFileSystem].
 * All paths are represented by [ai.grazie.code.files.vfs.VirtualPath].
 */
public class VfsFileSystemProvider(private val fs: VirtualFileSystem) : FileSystemProvider.ReadWrite<VirtualPath> {

    override fun fromAbsolutePathString(path: String): VirtualPath = VirtualPath.of(path)

    override fun toAbsolutePathString(path: VirtualPath): String = path.toString()

    override fun joinPath(base: VirtualPath, vararg parts: String): VirtualPath {
        var current = base
        for (part in parts) {
            // Blank parts are skipped, so joining "a", "" and "b" onto a base resolves only "a"
            // and then "b".
            if (part.isBlank()) continue
            current = current.resolve(part)
        }
        return current
    }

    override fun parent(path: VirtualPath): VirtualPath? = path.parent

    override fun name(path: VirtualPath): String = path.name

    override fun extension(path: VirtualPath): String = path.extension

    override fun relativize(root: VirtualPath, path: VirtualPath): String? {
        // This is a plain string prefix cut done after the child check: with root "/a" and path
        // "/a/b/c", removing "/a" leaves "/b/c", and removing the leading "/" gives "b/c".
        return if (path.isChildOf(root)) path.toString().removePrefix(root.toString()).removePrefix("/") else null
    }

    override suspend fun exists(path: VirtualPath): Boolean {
        // A path counts as existing whether it resolves to a file or to a folder.
        return fs.getFile(path) != null || fs.getFolder(path) != null
    }

    override suspend fun metadata(path: VirtualPath): FileMetadata? {
        val f = fs.getFile(path)
        val d = fs.getFolder(path)
        // The file case is tested first, so it wins if both lookups succeed.
        return when {
            f != null -> FileMetadata(FileMetadata.FileType.File, path.isHidden())
            d != null -> FileMetadata(FileMetadata.FileType.Directory, path.isHidden())
            else -> null
        }
    }

    override suspend fun getFileContentType(path: VirtualPath): FileMetadata.FileContentType {
        // Any existing file is reported as text whatever its bytes are; a folder or an absent path
        // throws IllegalArgumentException.
        fs.getFile(path) ?: throw IllegalArgumentException("Path is not a file")
        return FileMetadata.FileContentType.Text
    }

    override suspend fun list(directory: VirtualPath): List<VirtualPath> {
        // error() throws IllegalStateException when the directory cannot be resolved.
        val folder = fs.getFolder(directory) ?: error("Directory not found: $directory")
        return folder.entries.map { it.path }
    }

    override suspend fun create(path: VirtualPath, type: FileMetadata.FileType) {
        when (type) {
            // A file is created with the default empty content, while a directory request creates
            // every missing folder along the path.
            FileMetadata.FileType.File -> fs.createFile(path)
            FileMetadata.FileType.Directory -> fs.createFolders(path)
        }
    }

    override suspend fun inputStream(path: VirtualPath): Source = VirtualSource(fs, path).buffered()

    override suspend fun outputStream(path: VirtualPath, append: Boolean): Sink = VirtualSink(fs, path, append).buffered()

    override suspend fun readBytes(path: VirtualPath): ByteArray = fs.getFile(path)?.content ?: ByteArray(0)

    override suspend fun writeBytes(path: VirtualPath, data: ByteArray) {
        fs.writeFile(path, data)
    }

    override suspend fun size(path: VirtualPath): Long {
        return fs.getFile(path)?.content?.size?.toLong() ?: 0L
    }

    override suspend fun move(source: VirtualPath, target: VirtualPath) {
        // The Boolean results of move, copy and delete are dropped, so a failed operation is not
        // reported to the caller.
        fs.move(source, target)
    }

    override suspend fun copy(source: VirtualPath, destination: VirtualPath) {
        fs.copy(source, destination)
    }

    override suspend fun delete(path: VirtualPath) {
        fs.delete(path)
    }
}
