package ai.grazie.code.activity.model

import kotlinx.coroutines.flow.Flow

/**
 * What the user did in the editor.
 */
interface EditorActivityProvider<Path> {
    /** Files opened recently while working on [currentFile], most recent first. */
    suspend fun recentFiles(currentFile: Path): Flow<Path>
}
