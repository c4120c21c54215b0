/*
 * Resolves an imported qualified name from a Kotlin file into a flow of source positions.
 * isApplicable admits only paths that the language provider reports as Kotlin. resolve hands the
 * reference, the path and this resolver to KotlinImportsResolverResolveClosure2. The internal
 * providers, cache and configuration are exposed for the helper collectors, such as
 * SizeLimitFilterCollector, which reads fs and configuration.
 */
package ai.grazie.code.features.kotlin.completion.context

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.PackageProvider
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.utils.cache.Caching
import ai.grazie.utils.cache.SuspendableCache
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

public class KotlinImportsResolver<Path>(
    private val languageProvider: LanguageProvider<Path>,

    internal val fs: FileSystemProvider.ReadOnly<Path>,

    internal val textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    internal val textSearchProviderRegex: TextSearchProvider.Regex<Path>,
    internal val fileSearch: FileSearchProvider<Path>,
    internal val packageProvider: PackageProvider<Path>,

    internal val packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(
        500,
        60_000,
    ),

    internal val configuration: Configuration = Configuration(),
) : ResolveProvider<Path, ImportedQualifiedName> {
    override suspend fun isApplicable(path: Path): Boolean =
        languageProvider.language(path) == Language.Kotlin

    public data class Configuration(
        val searchEverywhereLimit: Int = DEFAULT_SEARCH_EVERYWHERE_LIMIT,
        val searchEverywhereTimeout: Duration = DEFAULT_SEARCH_EVERYWHERE_TIMEOUT,
        val fileSizeLimit: Long = DEFAULT_FILE_SIZE_LIMIT,
    ) {
        public companion object {
            public const val DEFAULT_SEARCH_EVERYWHERE_LIMIT: Int = 50
            public val DEFAULT_SEARCH_EVERYWHERE_TIMEOUT: Duration = 300.milliseconds

            /**
             * 1024 * 1024 = 1,048,576. SizeLimitFilterCollector compares with a strict less-than,
             * so a file of exactly this size is skipped.
             */
            public const val DEFAULT_FILE_SIZE_LIMIT: Long = 1024 * 1024
        }
    }

    /**
     * The returned flow is cold, so the closure runs again on each collection.
     */
    override suspend fun resolve(path: Path, reference: ImportedQualifiedName): Flow<SourcePosition<Path>> =
        flow(KotlinImportsResolverResolveClosure2(reference, path, this))
}
