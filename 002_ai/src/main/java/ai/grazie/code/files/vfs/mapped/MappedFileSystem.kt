package ai.grazie.code.files.vfs.mapped

import ai.grazie.code.files.vfs.VirtualPath
import ai.solromex.rag.base.files.FileMetadata
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.io.Sink
import kotlinx.io.Source

/**
 * Mapped file system wrapper.
 *
 * This wrapper maps paths from a delegate file system to a new file system.
 * The [originalRoot] and [mappedRoot] are used to map paths from the original file
 * system to the new file system.
 *
 * Example: There is an original file system with the following structure:
 * ```
 * /root
 *  /home
 *   /user
 *    /file.txt
 * ```
 * If we map the path `/root/home/user` to the root of the virtual file system,
 * the path `/root/home/user/file.txt` in the original file system will be mapped to `/file.txt` in the virtual file system.
 * The [originalRoot] points to any valid path within the original file system, mapped by the [mappedRoot].
 */
public object MappedFileSystem {

    public interface ReadOnly<InputPath> : FileSystemProvider.ReadOnly<VirtualPath>, PathMapping<InputPath, VirtualPath>

    /**
     * Mapped (read-only) file system wrapper.
     *
     * @param originalRoot The root path in the original file system.
     * @param mappedRoot The root path in the new file system.
     * @param fs The delegate file system.
     * @see MappedFileSystem
     */
    public class ReadOnlyImpl<InputPath>(
        override val originalRoot: InputPath,
        override val mappedRoot: VirtualPath,
        public val fs: FileSystemProvider.ReadOnly<InputPath>,
    ) : ReadOnly<InputPath>, PathMapping.Virtual<InputPath>(fs) {

        override suspend fun readBytes(path: VirtualPath): ByteArray =
            fs.readBytes(toOriginalPath(path));

        override suspend fun inputStream(path: VirtualPath): Source =
            fs.inputStream(toOriginalPath(path))

        override suspend fun size(path: VirtualPath): Long =
            fs.size(toOriginalPath(path))

        /**
         * A path that does not map back to the original file system yields null metadata instead
         * of being passed to the delegate.
         */
        override suspend fun metadata(path: VirtualPath): FileMetadata? =
            try { originalFs.metadata(toOriginalPath(path)) } catch (e: OutOfMappedFileSystemException) { null }

        override suspend fun getFileContentType(path: VirtualPath): FileMetadata.FileContentType =
            fs.getFileContentType(toOriginalPath(path))

        /**
         * Entries that have no mapped path, such as those outside the mapped root, are dropped
         * rather than failing the listing.
         */
        override suspend fun list(directory: VirtualPath): List<VirtualPath> =
            originalFs.list(toOriginalPath(directory)).mapNotNull { toMappedPath(it) }

        override fun parent(path: VirtualPath): VirtualPath? {
            // Null when the original parent is missing; a parent outside the mapped root may also
            // map to null.
            val originalParent = originalFs.parent(toOriginalPath(path)) ?: return null
            return try { toMappedPath(originalParent) } catch (e: OutOfMappedFileSystemException) { null }
        }

        /**
         * Relativizes in the original file system, so the result is relative to the original
         * counterpart of the root.
         */
        override fun relativize(root: VirtualPath, path: VirtualPath): String? =
            originalFs.relativize(toOriginalPath(root), toOriginalPath(path))

        override suspend fun exists(path: VirtualPath): Boolean =
            originalFs.exists(toOriginalPath(path))

        /**
         * Virtual paths are already absolute within the mapped system, so no mapping is applied
         * here.
         */
        override fun toAbsolutePathString(path: VirtualPath): String = path.toString()

        override fun fromAbsolutePathString(path: String): VirtualPath = VirtualPath.of(path)

        override fun name(path: VirtualPath): String = path.name

        override fun extension(path: VirtualPath): String = path.extension

        /**
         * Blank parts are skipped, so joining "a", "", "b" onto a base yields base/a/b.
         */
        override fun joinPath(base: VirtualPath, vararg parts: String): VirtualPath =
            parts.fold(base) { p, part -> if (part.isBlank()) p else p.resolve(part) }

    }

    public interface ReadWrite<InputPath> : FileSystemProvider.ReadWrite<VirtualPath>, PathMapping<InputPath, VirtualPath>

    /**
     * Mapped (read-write) file system wrapper.
     *
     * @see MappedFileSystem.ReadOnlyImpl
     */
    public class ReadWriteImpl<InputPath>(
        override val originalRoot: InputPath,
        override val mappedRoot: VirtualPath,
        private val fs: FileSystemProvider.ReadWrite<InputPath>,
    ) : ReadWrite<InputPath>, ReadOnly<InputPath> by ReadOnlyImpl(originalRoot, mappedRoot, fs) {

        override suspend fun create(path: VirtualPath, type: FileMetadata.FileType): Unit = fs.create(toOriginalPath(path), type)

        override suspend fun writeBytes(path: VirtualPath, data: ByteArray): Unit = fs.writeBytes(toOriginalPath(path), data)

        /**
         * Both ends are mapped separately; each must map into the original file system.
         */
        override suspend fun move(source: VirtualPath, target: VirtualPath): Unit = fs.move(toOriginalPath(source), toOriginalPath(target))

        override suspend fun copy(source: VirtualPath, target: VirtualPath): Unit = fs.copy(toOriginalPath(source), toOriginalPath(target))

        override suspend fun delete(path: VirtualPath): Unit = fs.delete(toOriginalPath(path))

        override suspend fun outputStream(path: VirtualPath, append: Boolean): Sink = fs.outputStream(toOriginalPath(path), append)

    }

}
