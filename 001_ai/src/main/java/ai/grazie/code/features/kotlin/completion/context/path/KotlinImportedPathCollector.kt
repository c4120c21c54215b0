/*
 * Collects the files imported by an origin file and emits the Kotlin ones as completion context
 * paths labelled "Imported". The collector hands its providers, the package cache and the
 * configured search limit and timeout to KotlinAiCompletionUtils.collectImportedFiles. It then
 * filters the resulting flow by language and wraps each remaining path in a ContextPath.
 * Configuration decides whether the origin's own package name is passed along for exclusion.
 */
package ai.grazie.code.features.kotlin.completion.context.path

import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.features.kotlin.completion.context.KotlinAiCompletionUtils
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.code.insight.model.PackageProvider
import ai.grazie.utils.cache.Caching
import ai.grazie.utils.cache.SuspendableCache
import ai.solromex.rag.base.files.FileSystemProvider
import kotlin.time.Duration
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

/**
 * The default package cache is built anew for each instance, because Kotlin evaluates default
 * arguments per construction, so collectors share cached package lookups only when one cache is
 * passed in explicitly.
 */
class KotlinImportedPathCollector<Path>(
    internal val languageProvider: LanguageProvider<Path>,

    private val fs: FileSystemProvider.ReadOnly<Path>,
    private val textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    private val textSearchProviderRegex: TextSearchProvider.Regex<Path>,
    private val fileSearch: FileSearchProvider<Path>,
    private val packageProvider: PackageProvider<Path>,
    private val importsProvider: ImportsProvider<Path>,

    private val packageCache: SuspendableCache<String, List<Path>> =
        Caching.suspendable(500, 60000),

    private val configuration: Configuration,
) : PathCollector<Path> {

    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
        // The package name is looked up on every call, even when excludeCurrentPackage is false
        // and the value is then discarded.
        val currentPackage = packageProvider.getPackageName(origin)

        // takeIf yields the package name only when excludeCurrentPackage is true and null
        // otherwise; for example, with the default false, an origin in package a.b passes null.
        val importedFiles = KotlinAiCompletionUtils.collectImportedFiles(
            languageProvider,
            origin,
            currentPackage.takeIf { configuration.excludeCurrentPackage },

            fs,
            textSearchProviderPlain,
            textSearchProviderRegex,
            fileSearch,
            packageProvider,
            importsProvider,

            packageCache,
            configuration.searchEverywhereLimit,
            configuration.searchEverywhereTimeout,
        )

        // Only Kotlin files are reported as imported context paths
        emitAll(
            importedFiles
                .filter { LanguageSet.Completion.Jet.kotlin.contains(languageProvider.language(it)) }
                .map { ContextPath(it, "Imported") }
        )
    }

    /**
     * The search limit and timeout defaults come from KotlinPackagePathCollectorConfiguration, so
     * both collectors use the same bounds unless these are overridden.
     */
    data class Configuration(
        val excludeCurrentPackage: Boolean = DEFAULT_EXCLUDE_CURRENT_PACKAGE,
        val searchEverywhereLimit: Int = KotlinPackagePathCollectorConfiguration.DEFAULT_SEARCH_EVERYWHERE_LIMIT,
        val searchEverywhereTimeout: Duration = KotlinPackagePathCollectorConfiguration.DEFAULT_SEARCH_EVERYWHERE_TIMEOUT,
    ) {
        companion object {
            const val DEFAULT_EXCLUDE_CURRENT_PACKAGE: Boolean = false
        }
    }
}
