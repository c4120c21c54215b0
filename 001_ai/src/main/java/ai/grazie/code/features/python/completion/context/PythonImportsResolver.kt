/*
 * Resolves a Python import reference to candidate source files by chaining three lookups in a
 * fixed order: relative to the importing file's directory, then from each workspace root, then
 * through a file search whose results are cached per reference. Package hits are expanded to their
 * direct children. The combined stream is cut by a count limit and a timeout, then filtered to
 * Python files other than the importer that fit the size limit, deduplicated and turned into
 * positions at offset 0. The Configuration values are shared by every lookup.
 */
package ai.grazie.code.features.python.completion.context

import ai.grazie.code.features.common.completion.cachedIn
import ai.grazie.code.features.common.completion.distinct
import ai.grazie.code.features.common.completion.takeUntilTimeout
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.isDirectory
import ai.grazie.code.files.model.isFile
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.utils.cache.Caching
import ai.grazie.utils.cache.SuspendableCache
import ai.solromex.rag.base.files.FileSystemProvider
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.flow.DEFAULT_CONCURRENCY
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.take

class PythonImportsResolver<Path>(
    internal val fs: FileSystemProvider.ReadOnly<Path>,
    internal val workspaceProvider: WorkspaceProvider<Path>,
    private val fileSearch: FileSearchProvider<Path>,
    private val languageProvider: LanguageProvider<Path>,
    private val searchCache: SuspendableCache<ImportedQualifiedName, List<Path>> = Caching.suspendable(500, 60_000),
    internal val configuration: Configuration = Configuration()
) : ResolveProvider<Path, ImportedQualifiedName> {

    override suspend fun isApplicable(path: Path): Boolean = languageProvider.language(path) == Language.Python

    data class Configuration(
        val searchEverywhereLimit: Int = DEFAULT_SEARCH_EVERYWHERE_LIMIT,
        val searchEverywhereTimeout: Duration = DEFAULT_SEARCH_EVERYWHERE_TIMEOUT,

        // in bytes
        val fileSizeLimit: Long = DEFAULT_FILE_SIZE_LIMIT,
        val concurrency: Int = DEFAULT_CONCURRENCY
    ) {
        companion object {

            const val DEFAULT_SEARCH_EVERYWHERE_LIMIT = 50
            val DEFAULT_SEARCH_EVERYWHERE_TIMEOUT = 300.toDuration(DurationUnit.MILLISECONDS)

            // 1 MB
            const val DEFAULT_FILE_SIZE_LIMIT = 1 * 1_024 * 1_024L

            /**
             * Any value below 1 makes the workspace-root lookup fall back to the coroutines
             * library's default merge concurrency.
             */
            const val DEFAULT_CONCURRENCY = -1
        }
    }

    /**
     * @param reference imported name; a null name and "*" both mean that only the source is resolved
     */
    override suspend fun resolve(path: Path, reference: ImportedQualifiedName): Flow<SourcePosition<Path>> {
        // flatMapConcat keeps the sources sequential, so relative hits come before workspace-root
        // hits, which come before search hits; together with the later take, earlier sources win
        // when the limit is reached.
        val start = flow {
            emitAll(resolveRelativeImportSource(path, reference))
            emitAll(resolveImportSourceStartingFromWorkspaceRoots(reference))
            emitAll(resolveImportSourceByFileSearch(reference))
        }.flatMapConcat {
            when {
                fs.isFile(it) -> flowOf(it)

                // Only direct children are listed; nested directories among them are later dropped
                // by the isFile filter.
                fs.isDirectory(it) -> fs.list(it).asFlow()

                else -> emptyFlow()
            }
        }

        // take runs before the filters, so the limit counts raw candidates, including ones later
        // rejected: with the default of 50, a package holding 50 entries that are not Python files
        // uses up the whole budget and yields nothing.
        return start
            .take(configuration.searchEverywhereLimit)
            .takeUntilTimeout(configuration.searchEverywhereTimeout)
            .filter { it != path }
            .filter { fs.isFile(it) }
            .filter { fs.size(it) <= configuration.fileSizeLimit }
            .filter { isApplicable(it) }
            .distinct()
            .map { SourcePosition(it, 0) }
    }

    /**
     * A path with no parent yields no relative candidates.
     */
    private suspend fun resolveRelativeImportSource(path: Path, iqn: ImportedQualifiedName): Flow<Path> =
        fs.parent(path)?.let {
            resolveImportSourceFrom(it, iqn)
        } ?: emptyFlow()

    private suspend fun resolveImportSourceStartingFromWorkspaceRoots(
        iqn: ImportedQualifiedName
    ): Flow<Path> {
        val concurrency =
            if (configuration.concurrency < 1) DEFAULT_CONCURRENCY
            else configuration.concurrency
        // Only absolute imports are tried against workspace roots, because a relative source
        // starts with a "." element.
        if (iqn.isRelativeImport) return emptyFlow()
        return workspaceProvider.workspaceRoots()
            .flatMapMerge(concurrency) { resolveImportSourceFrom(it, iqn) }
    }

    private suspend fun resolveImportSourceByFileSearch(
        iqn: ImportedQualifiedName
    ): Flow<Path> {
        if (iqn.isRelativeImport) return emptyFlow()
        // The collected search results are cached under the whole reference, so a repeated
        // reference reuses the earlier file search.
        return flow {
            emitAll(resolveImportSourceByFileSearch(iqn.source))

            // For a name other than "*", the name is also searched as a path element, so "from a
            // import b" also looks for files or directories called b.
            if (iqn.name != null && iqn.name != "*") {
                emitAll(resolveImportSourceByFileSearch(iqn.source + iqn.name!!))
            }
        }.cachedIn(searchCache, iqn)
    }

    private suspend fun resolveImportSourceFrom(
        dir: Path,
        iqn: ImportedQualifiedName
    ): Flow<Path> = flow {
        // try to resolve module then
        resolveImportSourceFrom(dir, iqn.source)?.let { emit(it) }

        // try to resolve member assuming last element of source is a module name
        if (iqn.name != null && iqn.name != "*") {
            // For source ["a"] and name "b", this looks for dir/a/b as a package, then dir/a/b.py.
            resolveImportSourceFrom(dir, iqn.source + iqn.name!!)?.let { emit(it) }
        }
    }

    private val ImportedQualifiedName.isRelativeImport: Boolean
        get() = source.firstOrNull() == "."

    private suspend fun resolveImportSourceByFileSearch(source: List<String>): Flow<Path> {
        // An empty source has no element to match, so nothing is searched.
        val lastElement = source.lastOrNull() ?: return emptyFlow()
        // Only hits whose name without its last extension equals the final source element are
        // kept: for ["pkg", "utils"], "utils.py" and a directory "utils" pass, and "utils_test.py"
        // is dropped.
        return fileSearch.searchFiles(
            source,
            FileSearchProvider.Type.FilesAndDirectories,
            configuration.searchEverywhereLimit
        ).takeUntilTimeout(configuration.searchEverywhereTimeout)
            .filter { fs.name(it).substringBeforeLast(".") == lastElement }
    }

    private suspend fun resolveImportSourceFrom(
        dir: Path,
        source: List<String>,
    ): Path? {
        var target = dir

        // every leading "." after the first one moves one directory up
        repeat(source.indexOfFirst { it != "." }.let { if (it < 0) source.size else it } - 1) {
            target = fs.parent(target) ?: return null
        }

        // Leading dots and the final element are removed, and the rest is walked as directories:
        // ["pkg", "mod"] leaves ["pkg"]. A failed join aborts the whole lookup with null.
        source.drop(maxOf(source.indexOfFirst { it != "." }, 0)).dropLast(1).forEach {
            target = fs.joinPath(target, it) ?: return null
        }

        return resolveLastImportedSourceElement(target, source.last())
    }

    private suspend fun resolveLastImportedSourceElement(target: Path, last: String): Path? {
        // first, try to resolve last element as a package
        val package_ = fs.joinPath(target, last)
        // A directory takes priority, so a package named last shadows last.py in the same
        // directory.
        if (fs.isDirectory(package_)) return package_

        // then, try to resolve last element as a module
        val module = fs.joinPath(target, "$last.py")
        if (fs.isFile(module)) return module

        return null
    }

}
