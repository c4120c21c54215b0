package ai.grazie.code.files.model

import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.serialization.Serializable

/**
 * The size of a file, in bytes or in lines.
 */
@Serializable
sealed interface FileSize {
    @Serializable
    data class Bytes(val bytes: Long) : FileSize

    @Serializable
    data class Lines(val lines: Int) : FileSize

    companion object {
        suspend fun <Path> of(path: Path, fs: FileSystemProvider.ReadOnly<Path>): FileSize = Bytes(fs.size(path))
    }
}
