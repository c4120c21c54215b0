/*
 * Adds incremental updates on top of the base symbol index's forward map (file to symbols) and
 * inverted map (symbol name to entries). Deleting a file drops its forward entry and removes its
 * entries from the list of every symbol it defined. An update deletes and then reindexes the file.
 * A directory rebuild deletes every indexed file under the directory and then builds that
 * directory again.
 */
package ai.grazie.code.features.resolve

import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.insight.model.SymbolCollector
import ai.solromex.rag.base.files.FileSystemProvider

open class MutableSymbolIndex<PathType>(
    symbolCollectors: List<SymbolCollector<PathType>>,
    private val fs: FileSystemProvider.ReadOnly<PathType>,
    languageProvider: LanguageProvider<PathType>,
    workspaceProvider: WorkspaceProvider<PathType>,
    maxFileSize: Long = 10 * 1024 * 1024,
    maxDepth: Int = 30,
    maxFilesProcessed: Int = 30_000,
) : SymbolIndex<PathType>(symbolCollectors, fs, languageProvider, workspaceProvider, maxFileSize, maxDepth, maxFilesProcessed) {
    fun fileDeleted(file: PathType) {
        // An unindexed file yields null, which orEmpty turns into a no-op; a symbol list that
        // becomes empty stays in the map.
        forwardIndex.remove(file).orEmpty().map { it.name }.forEach { symbol ->
            invertedIndex[symbol]?.removeIf { it.path == file }
        }
    }

    suspend fun fileUpdated(file: PathType) {
        // Deleting first keeps stale symbols from remaining alongside the newly indexed ones.
        fileDeleted(file)
        indexFile(file)
    }

    suspend fun rebuildDirectory(directory: PathType) {
        val directoryPathString = fs.toAbsolutePathString(directory)
        forwardIndex.keys().asIterator().forEach { file ->
            val filePathString = fs.toAbsolutePathString(file)
            // The prefix must end at a path separator so that sibling paths sharing the prefix,
            // such as "/a/b" against "/a/bc", are not matched.
            if (filePathString.startsWith(directoryPathString) &&
                (filePathString.length == directoryPathString.length ||
                    directoryPathString.endsWith('/') || directoryPathString.endsWith('\\') ||
                    filePathString[directoryPathString.length] == '/' ||
                    filePathString[directoryPathString.length] == '\\')
            ) {
                // With directory "/a/b/", which ends in '/', any file starting with it matches; a
                // file equal to the directory itself matches by length.
                fileDeleted(file)
            }
        }
        // Files that no longer exist stay out, because build adds back only what it finds.
        build(directory)
    }
}
