/*
 * Builds an in-memory symbol index, fed either by walking a directory tree or by a supplied flow
 * of files. Each eligible file goes to the first applicable collector, and its symbols go into two
 * concurrent maps: per file, and per name with the defining positions. The lookup methods read
 * only the name map, so they return only what a build call has already added.
 */
package ai.grazie.code.features.resolve

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.isDirectory
import ai.grazie.code.files.model.isFile
import ai.grazie.code.insight.model.DefinitionsProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.code.insight.model.SymbolCollector
import ai.grazie.code.insight.model.SymbolDefinition
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow
import java.util.concurrent.ConcurrentHashMap

open class SymbolIndex<Path>(
    private val symbolCollectors: List<SymbolCollector<Path>>,
    private val fs: FileSystemProvider.ReadOnly<Path>,
    private val languageProvider: LanguageProvider<Path>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val maxFileSize: Long = 10 * 1024 * 1024, // 10MB
    private val maxDepth: Int = 30,
    private val maxFilesProcessed: Int = 30_000
) : DefinitionsProvider<SourcePosition<Path>> {
    // maps file path -> list of symbols defined in that file
    protected val forwardIndex: ConcurrentHashMap<Path, List<SymbolDefinition>> = ConcurrentHashMap()

    // maps symbol name -> set of positions where it's defined
    protected val invertedIndex: ConcurrentHashMap<String, MutableSet<SourcePosition<Path>>> = ConcurrentHashMap()

    override suspend fun getAllDefinedNames(): Flow<String> {
        return invertedIndex.keys.asFlow()
    }

    override suspend fun getDefinitions(name: String): Flow<SourcePosition<Path>> {
        // A name that was never indexed yields an empty flow, not null.
        return invertedIndex[name]?.asFlow() ?: emptyFlow()
    }

    suspend fun build(directory: Path) {
        index(directory)
    }

    suspend fun build(files: Flow<Path>) {
        files.collect { file ->
            indexFile(file)
        }
    }

    private suspend fun index(path: Path, depth: Int = 0) {
        // The root is depth 0, so with the default of 30, directories at depth 30 are not listed.
        // The file cap is checked against indexed files only when a directory is entered, not
        // before each file.
        if (depth >= maxDepth || forwardIndex.size >= maxFilesProcessed || !shouldIndex(path)) {
            return
        }

        if (fs.isDirectory(path)) {
            // Child directories are checked for exclusion when their own call starts; files are
            // checked here.
            fs.list(path).forEach { child ->
                if (fs.isDirectory(child)) {
                    index(child, depth + 1)
                } else if (shouldIndex(child)) {
                    indexFile(child)
                }
            }
        }
    }

    protected suspend fun shouldIndex(path: Path) = !workspaceProvider.isExcluded(path)

    protected suspend fun indexFile(file: Path) {
        if (!fs.isFile(file)) return
        val lang = languageProvider.language(file)
        // A collector must match and the language must be known; failing either leaves the file
        // out of both maps.
        val collector = symbolCollectors.firstOrNull { it.isApplicable(file) } ?: return
        if (lang == Language.Unknown) return
        // Skip files at or above the size limit
        if (fs.size(file) >= maxFileSize) {
            return
        }
        val symbols = collector.collectSymbols(file)
        forwardIndex[file] = symbols
        symbols.forEach { symbol ->
            val position = SourcePosition(file, symbol.offset)
            // Because positions are kept in a set, a name defined in several files collects one
            // position per distinct file and offset.
            invertedIndex.getOrPut(symbol.name) { ConcurrentHashMap.newKeySet() }.add(position)
        }
    }
}
