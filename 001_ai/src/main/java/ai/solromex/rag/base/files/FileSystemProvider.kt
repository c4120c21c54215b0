package ai.solromex.rag.base.files

import kotlinx.io.Sink
import kotlinx.io.Source

/**
 * Access to a file system whose paths are values of type `Path`: [ReadOnly] reads and walks it,
 * [ReadWrite] also changes it.
 */
object FileSystemProvider {
    interface ReadOnly<Path> {
        fun fromAbsolutePathString(path: String): Path

        fun toAbsolutePathString(path: Path): String

        fun joinPath(base: Path, vararg parts: String): Path

        /**
         * Null at a root, which has no parent.
         */
        fun parent(path: Path): Path?

        fun name(path: Path): String

        fun extension(path: Path): String

        /**
         * The path of [path] relative to [root], or null when [path] does not lie under [root].
         */
        fun relativize(root: Path, path: Path): String?

        suspend fun exists(path: Path): Boolean

        /**
         * Null when the path does not exist.
         */
        suspend fun metadata(path: Path): FileMetadata?

        suspend fun getFileContentType(path: Path): FileMetadata.FileContentType

        /**
         * The direct children of [directory].
         */
        suspend fun list(directory: Path): List<Path>

        /**
         * The caller owns the returned stream and must close it.
         */
        suspend fun inputStream(path: Path): Source

        suspend fun readBytes(path: Path): ByteArray

        suspend fun size(path: Path): Long
    }

    interface ReadWrite<Path> : ReadOnly<Path> {
        suspend fun create(path: Path, type: FileMetadata.FileType)

        /**
         * With append false the file's content is replaced. With append true, new bytes go after
         * the existing ones.
         */
        suspend fun outputStream(path: Path, append: Boolean = false): Sink

        suspend fun writeBytes(path: Path, data: ByteArray)

        /**
         * In the JVM provider, move and copy replace an existing target and create the target's
         * missing parent folders.
         */
        suspend fun move(source: Path, target: Path)

        suspend fun copy(source: Path, target: Path)

        suspend fun delete(path: Path)
    }
}

/**
 * Reads the whole file as UTF-8 text.
 */
suspend fun <Path> FileSystemProvider.ReadOnly<Path>.readText(path: Path): String = readBytes(path).decodeToString()

/**
 * Replaces the content of the file with [text] in UTF-8.
 */
suspend fun <Path> FileSystemProvider.ReadWrite<Path>.writeText(path: Path, text: String) =
    writeBytes(path, text.encodeToByteArray())

/**
 * In the JVM provider an existing directory is kept without an error, and missing parents are
 * created too.
 */
suspend fun <Path> FileSystemProvider.ReadWrite<Path>.createDirectory(path: Path) =
    create(path, FileMetadata.FileType.Directory)
