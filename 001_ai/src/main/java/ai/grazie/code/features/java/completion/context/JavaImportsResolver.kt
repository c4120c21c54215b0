package ai.grazie.code.features.java.completion.context

import ai.grazie.code.features.common.completion.takeUntilTimeout
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.grazie.code.features.kotlin.completion.context.KotlinAiCompletionUtils
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.PackageProvider
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.utils.cache.Caching
import ai.grazie.utils.cache.SuspendableCache
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.take
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

/**
 * Resolves the names imported from one Java package to the files that declare them, using file
 * search for the package directories and regex search inside them.
 */
class JavaImportsResolver<Path>(
    private val languageProvider: LanguageProvider<Path>,

    internal val fs: FileSystemProvider.ReadOnly<Path>,

    internal val textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    internal val textSearchProviderRegex: TextSearchProvider.Regex<Path>,
    internal val fileSearch: FileSearchProvider<Path>,
    internal val packageProvider: PackageProvider<Path>,

    internal val packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60_000),

    internal val configuration: Configuration = Configuration(),
) : ResolveProvider<Path, ImportedQualifiedName> {
    /** Only files the language provider reports as Java are handled. */
    override suspend fun isApplicable(path: Path): Boolean = languageProvider.language(path) == Language.Java

    /**
     * The files other than [currentFile], below the size limit, that declare package [packageName]
     * and a top-level type named in [imports].
     */
    suspend fun resolveImports(currentFile: Path, packageName: String, imports: List<String>): Flow<Path> {
        val declarationPattern = Regex("""\b(?:class|interface|enum|record)\s+(?:${imports.joinToString("|") { Regex.escape(it) }})\b""")
        val packageDirs = JavaAiCompletionUtils.findPackageDirs(currentFile, packageName, fs, textSearchProviderPlain, fileSearch, packageProvider, packageCache)
        return with(TextSearchProvider) {
            packageDirs.take(configuration.searchEverywhereLimit).takeUntilTimeout(configuration.searchEverywhereTimeout)
                .flatMapMerge { dir -> textSearchProviderRegex.searchIn(dir, declarationPattern, false) }
                .distinctPaths()
        }
            .filter { file -> file != currentFile }
            .filter { file -> fs.size(file) < configuration.fileSizeLimit }
            .filter { file -> packageProvider.getPackageName(file) == packageName }
    }

    /** The files declaring the imported type, each at offset 0; package and type are split as in Kotlin. */
    override suspend fun resolve(path: Path, reference: ImportedQualifiedName): Flow<SourcePosition<Path>> {
        val (packageName, declarationName) = KotlinAiCompletionUtils.extractPackageAndDeclaration(reference) ?: return emptyFlow()
        return resolveImports(path, packageName, listOf(declarationName)).map { SourcePosition(it, 0) }
    }

    /** Limits for the package directory search and for which files are read. */
    data class Configuration(
        val searchEverywhereLimit: Int = DEFAULT_SEARCH_EVERYWHERE_LIMIT,
        val searchEverywhereTimeout: Duration = DEFAULT_SEARCH_EVERYWHERE_TIMEOUT,
        val fileSizeLimit: Long = DEFAULT_FILE_SIZE_LIMIT,
    ) {
        companion object {
            const val DEFAULT_SEARCH_EVERYWHERE_LIMIT: Int = 50
            val DEFAULT_SEARCH_EVERYWHERE_TIMEOUT: Duration = 300.milliseconds
            const val DEFAULT_FILE_SIZE_LIMIT: Long = 1024 * 1024
        }
    }
}
