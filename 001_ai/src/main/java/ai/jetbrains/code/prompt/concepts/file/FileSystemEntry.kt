package ai.jetbrains.code.prompt.concepts.file

import ai.grazie.code.files.model.FileSize
import ai.solromex.rag.base.files.DocumentProvider
import ai.solromex.rag.base.files.FileMetadata
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A structured representation of a file system entry.
 */
@Serializable
@Deprecated("Use FileSystemEntry instead", ReplaceWith("FileSystemEntry", "ai.solromex.agents.file.tools.model.FileSystemEntry"))
sealed interface FileSystemEntry {
    /**
     * The name of the file or directory.
     * E.g. `Example` in case if the [path] is `/path/to/project/src/main/Example.kt`.
     */
    val name: String

    /**
     * The extension of the file or directory. Null in case of directory.
     * E.g. `kt` or `txt` in case if the [path] is `/path/to/project/src/main/Example.kt` or `/path/to/project/src/main/Example.txt`.
     */
    val extension: String?

    val path: String

    val hidden: Boolean

    suspend fun visit(depth: Int, visitor: suspend (FileSystemEntry) -> Unit)

    /**
     * Represents a file with its metadata and optional content.
     *
     * @property name The name of the file.
     * @property extension The extension of the file, or null if there is no extension.
     * @property path The absolute path of the file.
     * @property content The content of the file. Can be an instance of [Content].
     * @property contentType Metadata indicating the file's content type.
     * @property size Metadata indicating the file's size.
     */
    @Serializable
    data class File(
        override val name: String,
        override val extension: String?,
        override val path: String,
        val content: Content = Content.None,
        override val hidden: Boolean,
        @SerialName("content_type")
        val contentType: FileMetadata.FileContentType,
        val size: List<FileSize>
    ) : FileSystemEntry {
        @Serializable
        sealed interface Content {
            @Serializable
            data object None : Content

            @Serializable
            data class Text(val text: String) : Content

            @Serializable
            data class Excerpt(val snippets: List<Snippet>) : Content {
                /**
                 * Lets callers list snippets directly, for example Excerpt(a, b), instead of
                 * building a list.
                 */
                constructor(vararg snippets: Snippet) : this(snippets.toList())

                @Serializable
                data class Snippet(val text: String, val range: DocumentProvider.DocumentRange)
            }

            companion object {
                fun of(content: String, ranges: List<DocumentProvider.DocumentRange>): Content {
                    // Each snippet's text is cut from the same content by its own range. Ranges
                    // are kept in the given order, and an empty list gives an Excerpt with no
                    // snippets.
                    return Excerpt(ranges.map { range -> Excerpt.Snippet(range.substring(content), range) })
                }

                fun of(content: String, skipLines: Int?, takeLines: Int?): Content {
                    // Skipping is applied before taking, so takeLines counts from the first line
                    // left after the skip.
                    val lines = content.lines().let {
                        if (skipLines != null) it.drop(skipLines) else it
                    }.let {
                        if (takeLines != null) it.take(takeLines) else it
                    }

                    // Truncation is detected only by comparing line counts, so skipLines = 0 or a
                    // takeLines at least as large as the line count still yields Text rather than
                    // Excerpt.
                    val isTruncated = lines.size != content.lines().size
                    return if (isTruncated) {
                        // Lines are counted from zero, so the excerpt starts at the first kept
                        // line. For 10 lines with skipLines = 2 and takeLines = 3, the range runs
                        // from (2, 0) to (5, 0), and the end points at the start of the line after
                        // the last kept one.
                        val startPosition = DocumentProvider.Position(skipLines ?: 0, 0)

                        return Excerpt(
                            listOf(
                                Excerpt.Snippet(
                                    lines.joinToString("\n"),
                                    DocumentProvider.DocumentRange(
                                        startPosition,
                                        DocumentProvider.Position(startPosition.line + lines.size, 0)
                                    )
                                )
                            )
                        )
                    } else {
                        Text(lines.joinToString("\n"))
                    }
                }
            }
        }

        // Names built by the secondary constructor already stop before the first dot, so the
        // suffix removal changes nothing there. It matters when the primary constructor gets a
        // full name such as `Example.kt` with extension `kt`, which yields `Example`.
        val nameWithoutExtension = if (extension != null) name.removeSuffix(".$extension") else name

        /**
         * Secondary constructor for convenience.
         *
         * @param path The path of the file.
         * @param content The content of the file. Can be an instance of [Content].
         * @param hidden Indicates whether the file is hidden.
         * @param contentType Metadata indicating the file's content type.
         * @param size Metadata indicating the file's size.
         */
        constructor(
            path: String,
            content: Content = Content.None,
            hidden: Boolean,
            contentType: FileMetadata.FileContentType,
            size: FileSize
        ) : this(
            name = name(path),
            extension = extension(path),
            path = path,
            content = content,
            hidden = hidden,
            contentType = contentType,
            size = listOf(size)
        )

        companion object {
            /**
             * Creates a [File] instance from a file at the given [path].
             *
             * @param path The path of the file.
             * @param content The content of the file. Can be an instance of [Content].
             * @param fs The file system provider for reading file metadata.
             * @return A [File] instance representing the file, or null if no metadata is available for the path.
             */
            @Deprecated("Use ai.grazie.code.files.tool.read.ListDirectory#buildFileEntry instead")
            suspend fun <Path> of(
                path: Path,
                content: Content = Content.None,
                fs: FileSystemProvider.ReadOnly<Path>
            ): File? = with(fs) {
                // When the provider has no metadata for the path, no entry is built and the result
                // is null.
                metadata(path)?.let { metadata ->
                    File(
                        name = fs.name(path),
                        extension = fs.extension(path).takeIf { it.isNotEmpty() },
                        path = fs.toAbsolutePathString(path),
                        content = content,
                        hidden = metadata.hidden,
                        contentType = fs.getFileContentType(path),
                        size = FileSize.of(path, fs)
                    )
                }
            }
        }

        override suspend fun visit(depth: Int, visitor: suspend (FileSystemEntry) -> Unit) {
            // A file has no children, so depth is ignored and only this entry reaches the visitor.
            visitor(this)
        }
    }

    /**
     * Represents a folder containing file system entries.
     *
     * @property name The name of the folder.
     * @property path The path of the folder.
     * @property entries The list of file system entries contained in the folder, or null if not loaded.
     */
    @Serializable
    data class Folder(
        override val name: String,
        override val path: String,
        val entries: List<FileSystemEntry>? = null,
        override val hidden: Boolean
    ) : FileSystemEntry {
        /**
         * Only code inside this class can assign this, and nothing here does, so a folder always
         * reports a null extension.
         */
        override var extension: String? = null
            private set

        /**
         * Secondary constructor for convenience.
         *
         * @param path The path of the folder.
         * @param entries The list of file system entries contained in the folder, or null if not loaded.
         */
        constructor(
            path: String,
            entries: List<FileSystemEntry>? = null,
            hidden: Boolean
        ) : this(
            name = name(path),
            path = path,
            entries = entries,
            hidden = hidden
        )

        companion object {
            /**
             * Creates a [Folder] instance from a directory at the given [path].
             *
             * @param path The path of the directory.
             * @param entries The list of file system entries contained in the folder, or null if not loaded.
             * @param fs The file system provider for reading directory metadata.
             * @return A [Folder] instance representing the directory, or null if no metadata is available for the path.
             */
            @Deprecated("Use ai.grazie.code.files.tool.read.ListDirectory#buildDirectoryEntry instead")
            suspend fun <Path> of(
                path: Path,
                entries: List<FileSystemEntry>? = null,
                fs: FileSystemProvider.ReadOnly<Path>
            ): Folder? = with(fs) {
                metadata(path)?.let { metadata ->
                    Folder(
                        name = fs.name(path),
                        path = fs.toAbsolutePathString(path),
                        entries = entries,
                        hidden = metadata.hidden
                    )
                }
            }
        }

        override suspend fun visit(depth: Int, visitor: suspend (FileSystemEntry) -> Unit) {
            visitor(this)
            // Depth 0 visits only this folder. Each level down lowers the depth by one, so a
            // negative depth never reaches 0 and walks the whole loaded tree. Null entries mean no
            // children are visited.
            if (depth == 0) return
            entries?.forEach { it.visit(depth - 1, visitor) }
        }
    }

    companion object {
        @Deprecated("Use ai.grazie.code.files.tool.read.ListDirectory#buildFileSystemEntry instead")
        suspend fun <Path> of(path: Path, fs: FileSystemProvider.ReadOnly<Path>): FileSystemEntry? = with(fs) {
            // A missing path gives null. Otherwise the metadata type decides between File and
            // Folder, and neither kind gets content or child entries here.
            metadata(path)?.let { metadata ->
                when (metadata.type) {
                    FileMetadata.FileType.File -> File(
                        name = fs.name(path),
                        extension = fs.extension(path).takeIf { it.isNotEmpty() },
                        path = fs.toAbsolutePathString(path),
                        hidden = metadata.hidden,
                        contentType = fs.getFileContentType(path),
                        size = FileSize.of(path, fs)
                    )

                    // Entries are left unloaded (null), so visiting this folder reaches only the
                    // folder itself until entries are supplied.
                    FileMetadata.FileType.Directory -> Folder(
                        name = fs.name(path),
                        path = fs.toAbsolutePathString(path),
                        hidden = metadata.hidden
                    )
                }
            }
        }

        // Both helpers split the last path segment at its first dot.
        private fun extension(path: String): String? = path.split("/").lastOrNull()?.split('.', limit = 2)?.getOrNull(1)
        /**
         * For `/src/archive.tar.gz` this gives name `archive`, and the extension helper gives
         * `tar.gz`. A path ending in `/` has an empty last segment, so the name is empty.
         */
        private fun name(path: String): String =
            path.split("/").lastOrNull()?.split('.', limit = 2)?.firstOrNull() ?: path.split("/").lastOrNull() ?: ""
    }
}
