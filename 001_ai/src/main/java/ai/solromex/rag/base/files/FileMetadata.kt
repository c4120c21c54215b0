package ai.solromex.rag.base.files

/**
 * What a file system reports about one path: whether it is a file or a directory, and whether it
 * is hidden.
 */
data class FileMetadata(val type: FileType, val hidden: Boolean) {
    /**
     * The JVM provider reports anything that is not a directory as File.
     */
    enum class FileType { File, Directory }

    /**
     * Whether a file holds text or binary data.
     */
    enum class FileContentType { Text, Binary }
}
