package ai.solromex.rag.base.files

import ai.solromex.rag.base.files.filter.TraversalFilter
import java.io.FileNotFoundException
import kotlinx.io.Sink
import kotlinx.io.Source

/**
 * A view of this file system that shows only the paths [filter] shows: hidden paths do not exist,
 * are left out of listings, and cannot be read.
 */
fun <Path> FileSystemProvider.ReadOnly<Path>.filter(filter: TraversalFilter<Path>): FileSystemProvider.ReadOnly<Path> =
    FilteredReadOnly(this, filter)

/**
 * A view of this file system that shows only the paths [filter] shows; hidden paths can be neither
 * read nor written.
 */
fun <Path> FileSystemProvider.ReadWrite<Path>.filter(filter: TraversalFilter<Path>): FileSystemProvider.ReadWrite<Path> =
    FilteredReadWrite(this, filter)

/**
 * Members not overridden here, such as joinPath and relativize, go straight to [fs] without the
 * filter.
 */
private open class FilteredReadOnly<Path>(
    private val fs: FileSystemProvider.ReadOnly<Path>,
    protected val filter: TraversalFilter<Path>,
) : FileSystemProvider.ReadOnly<Path> by fs {
    // A hidden path is reported as missing, so callers see it as they would an absent file.
    protected suspend fun check(path: Path): Path =
        if (filter.show(path, fs)) path else throw FileNotFoundException("${fs.toAbsolutePathString(path)} is hidden")

    // The filter runs first, so a hidden path is never looked up in [fs].
    override suspend fun exists(path: Path): Boolean = filter.show(path, fs) && fs.exists(path)

    override suspend fun metadata(path: Path): FileMetadata? = if (filter.show(path, fs)) fs.metadata(path) else null

    override suspend fun getFileContentType(path: Path): FileMetadata.FileContentType = fs.getFileContentType(check(path))

    // The directory itself must be shown. Each child is then checked on its own, so hidden entries
    // drop out of the listing.
    override suspend fun list(directory: Path): List<Path> = fs.list(check(directory)).filter { filter.show(it, fs) }

    override suspend fun inputStream(path: Path): Source = fs.inputStream(check(path))

    override suspend fun readBytes(path: Path): ByteArray = fs.readBytes(check(path))

    override suspend fun size(path: Path): Long = fs.size(check(path))
}

/**
 * Writes check their paths against the same filter as reads.
 */
private class FilteredReadWrite<Path>(
    private val fs: FileSystemProvider.ReadWrite<Path>,
    filter: TraversalFilter<Path>,
) : FilteredReadOnly<Path>(fs, filter), FileSystemProvider.ReadWrite<Path> {
    override suspend fun create(path: Path, type: FileMetadata.FileType) = fs.create(check(path), type)

    override suspend fun outputStream(path: Path, append: Boolean): Sink = fs.outputStream(check(path), append)

    override suspend fun writeBytes(path: Path, data: ByteArray) = fs.writeBytes(check(path), data)

    /**
     * Both ends must be shown, so nothing moves into or out of a hidden place.
     */
    override suspend fun move(source: Path, target: Path) = fs.move(check(source), check(target))

    override suspend fun copy(source: Path, target: Path) = fs.copy(check(source), check(target))

    override suspend fun delete(path: Path) = fs.delete(check(path))
}
