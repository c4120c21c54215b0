/*
 * Wraps a mapped file system so that paths must pass a TraversalFilter before they are read,
 * listed or changed. The create overloads pick the variant from the provider's type: a read-only
 * provider gives ReadOnly, and a read-write provider gives ReadWrite. ReadOnly checks each guarded
 * read against the filter, using a MappedFileSystem.ReadOnlyImpl as the filter's context, and
 * lists only the children the filter shows. ReadWrite applies the same check to writes on a
 * MappedFileSystem.ReadWriteImpl and sends every read through an inner ReadOnly sandbox, so reads
 * are filtered the same way. Path conversion, naming, parent and relativize skip the filter.
 */
package ai.grazie.code.files.sandbox

import ai.grazie.code.files.vfs.VirtualPath
import ai.grazie.code.files.vfs.mapped.MappedFileSystem
import ai.solromex.rag.base.files.FileMetadata
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter
import kotlinx.io.Sink
import kotlinx.io.Source

/**
 * Overload resolution on the static type of the provider decides which sandbox create returns.
 */
public object FileSystemSandbox {
    /**
     * Chosen when the provider is only a FileSystemProvider.ReadOnly; originalRoot becomes the
     * public root, and mappedRoot is handed unchanged to the mapped implementation.
     */
    public fun <Path> create(
        originalRoot: Path,
        mappedRoot: VirtualPath,
        filter: TraversalFilter<VirtualPath>,
        fs: FileSystemProvider.ReadOnly<Path>,
    ): ReadOnly<Path> {
        return ReadOnly(originalRoot, mappedRoot, filter, fs)
    }

    /**
     * Chosen instead of the read-only overload when the provider is a
     * FileSystemProvider.ReadWrite. The result also guards create, write, move, copy and delete.
     */
    public fun <Path> create(
        originalRoot: Path,
        mappedRoot: VirtualPath,
        filter: TraversalFilter<VirtualPath>,
        fs: FileSystemProvider.ReadWrite<Path>,
    ): ReadWrite<Path> {
        return ReadWrite(originalRoot, mappedRoot, filter, fs)
    }

    /**
     * mappedRoot and fs are not stored; they are used only to build the two inner implementations
     * below.
     */
    public class ReadOnly<Path>(
        public val root: Path,
        mappedRoot: VirtualPath,
        private val filter: TraversalFilter<VirtualPath>,
        fs: FileSystemProvider.ReadOnly<Path>,
    ) : MappedFileSystem.ReadOnly<Path> {
        /**
         * Serves the members that never consult the filter, such as path conversion, naming and
         * the root properties.
         */
        private val delegate = MappedFileSystem.ReadOnlyImpl(root, mappedRoot, fs)

        /**
         * Built from the same arguments as delegate. It runs the guarded operations and is also
         * the context passed to filter.show.
         */
        private val mapped = MappedFileSystem.ReadOnlyImpl(root, mappedRoot, fs)

        /**
         * Guard pattern shared by the filtered members: a path the filter rejects is handed to
         * notPresentInSandbox before the mapped call runs.
         */
        override suspend fun readBytes(path: VirtualPath): ByteArray {
            if (!filter.show(path, mapped)) {
                path.notPresentInSandbox()
            }
            return mapped.readBytes(path)
        }

        override suspend fun inputStream(path: VirtualPath): Source {
            if (!filter.show(path, mapped)) {
                path.notPresentInSandbox()
            }
            return mapped.inputStream(path)
        }

        override suspend fun size(path: VirtualPath): Long {
            if (!filter.show(path, mapped)) {
                path.notPresentInSandbox()
            }
            return mapped.size(path)
        }

        override suspend fun metadata(path: VirtualPath): FileMetadata? {
            if (!filter.show(path, mapped)) {
                path.notPresentInSandbox()
            }
            return mapped.metadata(path)
        }

        /**
         * The directory itself must pass the filter first, and then each child is tested again.
         * For example, children [src/A.kt, build] with build rejected give [src/A.kt].
         */
        override suspend fun list(directory: VirtualPath): List<VirtualPath> {
            if (!filter.show(directory, mapped)) {
                directory.notPresentInSandbox()
            }
            // Children rejected by the filter are hidden from the listing.
            return mapped.list(directory)
                .filter { filter.show(it, mapped) }
        }

        /**
         * Pure path arithmetic with no filter check, so it also works on paths the filter hides;
         * relativize below behaves the same.
         */
        override fun parent(path: VirtualPath): VirtualPath? {
            return mapped.parent(path)
        }

        override fun relativize(root: VirtualPath, path: VirtualPath): String? {
            return mapped.relativize(root, path)
        }

        /**
         * A filtered-out path does not simply yield false here; like the other guarded reads, it
         * goes to notPresentInSandbox before mapped.exists is asked.
         */
        override suspend fun exists(path: VirtualPath): Boolean {
            if (!filter.show(path, mapped)) {
                path.notPresentInSandbox()
            }
            return mapped.exists(path)
        }

        /**
         * This conversion and the ones after it forward to delegate with no filter check.
         */
        override fun fromAbsolutePathString(path: String): VirtualPath {
            return delegate.fromAbsolutePathString(path)
        }

        override fun toAbsolutePathString(path: VirtualPath): String {
            return delegate.toAbsolutePathString(path)
        }

        override fun joinPath(base: VirtualPath, vararg parts: String): VirtualPath {
            return delegate.joinPath(base, *parts)
        }

        override fun name(path: VirtualPath): String {
            return delegate.name(path)
        }

        override fun extension(path: VirtualPath): String {
            return delegate.extension(path)
        }

        override suspend fun getFileContentType(path: VirtualPath): FileMetadata.FileContentType {
            return delegate.getFileContentType(path)
        }

        override fun toOriginalPath(path: String): Path {
            return delegate.toOriginalPath(path)
        }

        override fun toOriginalPath(path: VirtualPath): Path {
            return delegate.toOriginalPath(path)
        }

        override fun toAbsoluteOriginalPath(path: Path): String {
            return delegate.toAbsoluteOriginalPath(path)
        }

        override fun toMappedPath(path: String): VirtualPath {
            return delegate.toMappedPath(path)
        }

        override fun toMappedPath(path: Path): VirtualPath {
            return delegate.toMappedPath(path)
        }

        override fun toAbsoluteMappedPath(path: VirtualPath): String {
            return delegate.toAbsoluteMappedPath(path)
        }

        override val originalRoot: Path
            get() = delegate.originalRoot

        override val mappedRoot: VirtualPath
            get() = delegate.mappedRoot
    }

    /**
     * Unlike ReadOnly, mappedRoot defaults to VirtualPath.ROOT here. The class implements both
     * interfaces, so it fits wherever either one is expected.
     */
    public class ReadWrite<Path>(
        public val root: Path,
        mappedRoot: VirtualPath = VirtualPath.ROOT,
        private val filter: TraversalFilter<VirtualPath>,
        fs: FileSystemProvider.ReadWrite<Path>,
    ) : MappedFileSystem.ReadOnly<Path>, MappedFileSystem.ReadWrite<Path> {
        /**
         * An inner read-only sandbox over the same provider (a ReadWrite provider is accepted
         * where ReadOnly is expected), so the read members below get its filtering.
         */
        private val delegate = ReadOnly(root, mappedRoot, filter, fs)

        /**
         * Inside this initializer, fs still names the constructor's provider parameter. Elsewhere
         * in the class, fs means this ReadWriteImpl, which both runs the writes and is the context
         * passed to filter.show.
         */
        private val fs = MappedFileSystem.ReadWriteImpl(root, mappedRoot, fs)

        /**
         * Write guards use fs as the filter context, so a path the filter rejects reaches
         * notPresentInSandbox before anything is created.
         */
        override suspend fun create(path: VirtualPath, type: FileMetadata.FileType) {
            if (!filter.show(path, fs)) {
                path.notPresentInSandbox()
            }
            fs.create(path, type)
        }

        override suspend fun writeBytes(path: VirtualPath, data: ByteArray) {
            if (!filter.show(path, fs)) {
                path.notPresentInSandbox()
            }
            fs.writeBytes(path, data)
        }

        override suspend fun outputStream(path: VirtualPath, append: Boolean): Sink {
            if (!filter.show(path, fs)) {
                path.notPresentInSandbox()
            }
            return fs.outputStream(path, append)
        }

        /**
         * Both ends are checked, source first. A filtered source or a filtered target is handed to
         * notPresentInSandbox before fs.move runs.
         */
        override suspend fun move(source: VirtualPath, target: VirtualPath) {
            if (!filter.show(source, fs)) {
                source.notPresentInSandbox()
            }
            if (!filter.show(target, fs)) {
                target.notPresentInSandbox()
            }
            fs.move(source, target)
        }

        /**
         * Same two-sided check as move, so a filtered path on either side reaches
         * notPresentInSandbox before fs.copy is called.
         */
        override suspend fun copy(source: VirtualPath, target: VirtualPath) {
            if (!filter.show(source, fs)) {
                source.notPresentInSandbox()
            }
            if (!filter.show(target, fs)) {
                target.notPresentInSandbox()
            }
            fs.copy(source, target)
        }

        /**
         * Deleting is guarded in the same way, with fs as the filter context.
         */
        override suspend fun delete(path: VirtualPath) {
            if (!filter.show(path, fs)) {
                path.notPresentInSandbox()
            }
            fs.delete(path)
        }

        override fun fromAbsolutePathString(path: String): VirtualPath {
            return delegate.fromAbsolutePathString(path)
        }

        override fun toAbsolutePathString(path: VirtualPath): String {
            return delegate.toAbsolutePathString(path)
        }

        override fun joinPath(base: VirtualPath, vararg parts: String): VirtualPath {
            return delegate.joinPath(base, *parts)
        }

        override fun name(path: VirtualPath): String {
            return delegate.name(path)
        }

        override fun extension(path: VirtualPath): String {
            return delegate.extension(path)
        }

        /**
         * Reads from here on are forwarded to delegate. Its own guards apply the filter with its
         * ReadOnlyImpl as the context, not fs.
         */
        override suspend fun metadata(path: VirtualPath): FileMetadata? {
            return delegate.metadata(path)
        }

        override suspend fun getFileContentType(path: VirtualPath): FileMetadata.FileContentType {
            return delegate.getFileContentType(path)
        }

        override suspend fun list(directory: VirtualPath): List<VirtualPath> {
            return delegate.list(directory)
        }

        override fun parent(path: VirtualPath): VirtualPath? {
            return delegate.parent(path)
        }

        override fun relativize(root: VirtualPath, path: VirtualPath): String? {
            return delegate.relativize(root, path)
        }

        override suspend fun exists(path: VirtualPath): Boolean {
            return delegate.exists(path)
        }

        override suspend fun readBytes(path: VirtualPath): ByteArray {
            return delegate.readBytes(path)
        }

        override suspend fun inputStream(path: VirtualPath): Source {
            return delegate.inputStream(path)
        }

        override suspend fun size(path: VirtualPath): Long {
            return delegate.size(path)
        }

        override fun toOriginalPath(path: String): Path {
            return delegate.toOriginalPath(path)
        }

        override fun toOriginalPath(path: VirtualPath): Path {
            return delegate.toOriginalPath(path)
        }

        override fun toAbsoluteOriginalPath(path: Path): String {
            return delegate.toAbsoluteOriginalPath(path)
        }

        override fun toMappedPath(path: String): VirtualPath {
            return delegate.toMappedPath(path)
        }

        override fun toMappedPath(path: Path): VirtualPath {
            return delegate.toMappedPath(path)
        }

        override fun toAbsoluteMappedPath(path: VirtualPath): String {
            return delegate.toAbsoluteMappedPath(path)
        }

        /**
         * Both root properties come from the inner ReadOnly, which reads them from its own
         * ReadOnlyImpl.
         */
        override val originalRoot: Path
            get() = delegate.originalRoot

        override val mappedRoot: VirtualPath
            get() = delegate.mappedRoot
    }
}
