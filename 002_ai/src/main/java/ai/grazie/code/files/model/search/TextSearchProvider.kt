package ai.grazie.code.files.model.search

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Groups the text searching provider interfaces.
 */
public object TextSearchProvider {
    /**
     * Extension function for a [Flow] of [TextMatch] items.
     * It filters out duplicate paths and returns a flow of distinct paths.
     *
     * @param Path The path type of the file.
     */
    public fun <Path> Flow<TextMatch<Path>>.distinctPaths(): Flow<Path> = flow {
        // Remembers every path emitted so far; this grows with the number of distinct paths in the
        // flow and is never cleared.
        val past = mutableSetOf<Path>()
        // The set lives inside the flow builder, so each collector starts with an empty history
        // and replays its own dedup.
        collect {
            // add returns false for a path already seen, so only the first match per path is
            // emitted and order follows first occurrence.
            if (past.add(it.path)) {
                // Later matches in the same file are dropped, so their line and column data is
                // lost; collect the TextMatch flow directly if every hit is needed.
                emit(it.path)
            }
        }
    }

    /**
     * Interface for searching text in a file.
     */
    public interface Plain<Path> {
        /**
         * Searches for a given query in a specified file or directory.
         *
         * @param path The path to the file or directory where the search will be performed.
         * @param query The text or pattern to search for.
         * @param recursive If `true`, the search will include subdirectories.
         * @return A flow of text matches found in the specified file or directory.
         */
        public suspend fun searchIn(path: Path, query: String, recursive: Boolean): Flow<TextMatch<Path>>

        /**
         * Searches for a given query everywhere.
         *
         * @param query The text or pattern to search for.
         * @return A flow of text matches found across all paths.
         */
        public suspend fun searchEverywhere(query: String): Flow<TextMatch<Path>>
    }

    /**
     * Interface for searching text in a file using a regular expression.
     */
    public interface Regex<Path> {
        /**
         * Searches for a regular expression within a specified file or directory.
         *
         * @param path The path to the file or directory where the search will be performed.
         * @param regex The regular expression to match against the text in the file(s).
         * @param recursive If set to `true`, the search will include subdirectories; otherwise, only the specified path will be searched.
         * @return A flow of text matches that match the provided regular expression.
         */
        public suspend fun searchIn(path: Path, regex: kotlin.text.Regex, recursive: Boolean): Flow<TextMatch<Path>>

        /**
         * Searches for a regular expression everywhere.
         *
         * @param regex The regular expression to match against the text in the file(s).
         * @return A flow of text matches that match the provided regular expression.
         */
        public suspend fun searchEverywhere(regex: kotlin.text.Regex): Flow<TextMatch<Path>>
    }
}
