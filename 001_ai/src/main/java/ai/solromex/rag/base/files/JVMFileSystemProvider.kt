/*
 * Implements the file-system interfaces on java.nio paths. ReadOnly turns each query into a Files
 * or Path call and keeps no state. ReadWrite takes every read from ReadOnly by delegation, and
 * before each write, move or copy it creates the missing parent directories of the path it writes
 * to.
 */
package ai.solromex.rag.base.files

import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.extension
import java.nio.file.StandardCopyOption
import kotlin.io.path.createDirectories
import kotlin.io.path.deleteRecursively
import kotlin.io.path.isDirectory
import kotlinx.io.Sink
import kotlinx.io.Source
import kotlinx.io.asSink
import kotlinx.io.asSource
import kotlinx.io.buffered

/**
 * File system providers over the local file system ([java.nio.file.Path]).
 */
object JVMFileSystemProvider {
    object ReadOnly : FileSystemProvider.ReadOnly<Path> {
        override fun fromAbsolutePathString(path: String): Path = Path.of(path)

        override fun toAbsolutePathString(path: Path): String = path.toAbsolutePath().normalize().toString()

        /**
         * Each part is resolved in turn and the result normalised: base /a with parts b and ../c
         * gives /a/c, and an absolute part replaces what came before it.
         */
        override fun joinPath(base: Path, vararg parts: String): Path = parts.fold(base) { p, part -> p.resolve(part) }.normalize()

        override fun parent(path: Path): Path? = path.parent

        /**
         * A root such as / has no file name, which gives the empty string.
         */
        override fun name(path: Path): String = path.fileName?.toString() ?: ""

        override fun extension(path: Path): String = path.extension

        /**
         * startsWith compares whole name elements, so /a/bc does not lie under /a/b.
         */
        override fun relativize(root: Path, path: Path): String? =
            if (path.startsWith(root)) root.relativize(path).toString() else null

        override suspend fun exists(path: Path): Boolean = Files.exists(path)

        /**
         * A path is hidden when its own name starts with a dot; the name is taken from the
         * normalised absolute path, so a root given as "." is not hidden.
         */
        override suspend fun metadata(path: Path): FileMetadata? {
            if (!Files.exists(path)) return null
            val type = if (path.isDirectory()) FileMetadata.FileType.Directory else FileMetadata.FileType.File
            val hidden = path.toAbsolutePath().normalize().fileName?.toString()?.startsWith(".") == true
            return FileMetadata(type, hidden)
        }

        /**
         * A file whose first 8 KiB hold a zero byte counts as binary.
         */
        override suspend fun getFileContentType(path: Path): FileMetadata.FileContentType {
            // readNBytes stops at end of file, so an empty file reads as Text.
            val head = Files.newInputStream(path).use { it.readNBytes(8192) }
            return if (head.any { it == 0.toByte() }) FileMetadata.FileContentType.Binary else FileMetadata.FileContentType.Text
        }

        /**
         * Files.list keeps the directory open until its stream is closed, which use does; entries
         * are sorted by path and only direct children are listed.
         */
        override suspend fun list(directory: Path): List<Path> = Files.list(directory).use { it.sorted().toList() }

        /**
         * The caller owns the returned source and must close it.
         */
        override suspend fun inputStream(path: Path): Source = Files.newInputStream(path).asSource().buffered()

        override suspend fun readBytes(path: Path): ByteArray = Files.readAllBytes(path)

        override suspend fun size(path: Path): Long = Files.size(path)
    }

    /**
     * Also changes the local file system; missing parent folders are created on writes.
     */
    object ReadWrite : FileSystemProvider.ReadWrite<Path>, FileSystemProvider.ReadOnly<Path> by ReadOnly {
        override suspend fun create(path: Path, type: FileMetadata.FileType) {
            path.parent?.createDirectories()
            // createDirectories accepts an existing directory, but createFile throws when the file
            // already exists.
            if (type == FileMetadata.FileType.Directory) path.createDirectories() else Files.createFile(path)
        }

        override suspend fun outputStream(path: Path, append: Boolean): Sink {
            path.parent?.createDirectories()
            // With no options, Files opens with create, truncate and write; with append, an
            // existing file keeps its content and new bytes go at its end.
            val options = if (append) arrayOf(java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND) else emptyArray()
            return Files.newOutputStream(path, *options).asSink().buffered()
        }

        override suspend fun writeBytes(path: Path, data: ByteArray) {
            path.parent?.createDirectories()
            Files.write(path, data)
        }

        override suspend fun move(source: Path, target: Path) {
            target.parent?.createDirectories()
            // REPLACE_EXISTING overwrites the target, though a non-empty directory cannot be
            // replaced.
            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING)
        }

        override suspend fun copy(source: Path, target: Path) {
            target.parent?.createDirectories()
            Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING)
        }

        /**
         * deleteRecursively removes a directory with everything under it; the opt-in is needed
         * because that API is experimental.
         */
        @OptIn(kotlin.io.path.ExperimentalPathApi::class)
        override suspend fun delete(path: Path) = path.deleteRecursively()
    }
}
