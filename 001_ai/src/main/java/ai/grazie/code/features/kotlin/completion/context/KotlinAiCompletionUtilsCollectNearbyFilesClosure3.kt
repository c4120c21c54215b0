package ai.grazie.code.features.kotlin.completion.context

import ai.grazie.code.files.model.listDirectoryFiles
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.Flow

/**
 * Lists the files in a directory.
 */
internal class KotlinAiCompletionUtilsCollectNearbyFilesClosure3<Path>(
    private val fs: FileSystemProvider.ReadOnly<Path>,
) : suspend (Path) -> Flow<Path> {
    /**
     * Lists the files in [dir].
     *
     * @param dir The directory address to list files from
     * @return The file addresses in the directory
     */
    override suspend operator fun invoke(dir: Path): Flow<Path> {
        // Emission order and whether nested directories are included follow listDirectoryFiles.
        return listDirectoryFiles(dir, fs)
    }
}
