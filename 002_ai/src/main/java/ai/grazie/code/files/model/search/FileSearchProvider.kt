package ai.grazie.code.files.model.search

import ai.solromex.rag.base.files.filter.TraversalFilter
import kotlinx.coroutines.flow.Flow

/**
 * Provider that allows searching for files.
 */
public interface FileSearchProvider<Path> {
    /**
     * The type of file system entities to look for.
     */
    public enum class Type {
        /**
         * Matches regular files only; directories are still walked but never emitted.
         */
        Files,
        /**
         * Matches directories only, so file hits are dropped even when their names match the
         * query.
         */
        Directories,
        /**
         * Emits both kinds, which can make the limit fill faster than with either single type.
         */
        FilesAndDirectories,
    }

    /**
     * Searches for files in the file system.
     *
     * @param query List of queries to search for.
     * @param type Search for [files][Type.Files] or [directories][Type.Directories] or both.
     * @param limit The maximum number of files to return.
     * @param filter A filter to control which files get traversed.
     */
    public suspend fun searchFiles(
        query: List<String>,
        type: Type,
        limit: Int,
        filter: TraversalFilter<Path> = TraversalFilter.any(),
    ): Flow<Path>

    /**
     * Searches for files in the file system.
     *
     * @param pattern A glob pattern that's supposed to be matched against all file system entities.
     * @param type Search for [files][Type.Files] or [directories][Type.Directories] or both.
     * @param limit The maximum number of files to return.
     * @param caseSensitive `true` if the pattern is to be matched case sensitively.
     * @param filter A filter to control which files get traversed.
     */
    public suspend fun searchByGlob(
        pattern: String,
        type: Type,
        limit: Int,
        caseSensitive: Boolean = true,
        filter: TraversalFilter<Path> = TraversalFilter.any()
    ): Flow<Path>
}
