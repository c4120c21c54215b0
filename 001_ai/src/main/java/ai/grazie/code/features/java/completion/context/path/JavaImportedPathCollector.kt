/*
 * Supplies completion context by streaming the files that a Java source file imports. emitPaths
 * reads the origin's package, then hands it and the configured limit, timeout and package cache to
 * JavaAiCompletionUtils.collectImportedFiles. It keeps only results whose language is in the Jet
 * Java completion set and tags each one "Imported". The package cache lives with the instance, so
 * every emitPaths call on it shares the cache.
 */
package ai.grazie.code.features.java.completion.context.path

import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.features.java.completion.context.JavaAiCompletionUtils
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
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

class JavaImportedPathCollector<Path>(
    private val languageProvider: LanguageProvider<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>,
    private val textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    private val textSearchProviderRegex: TextSearchProvider.Regex<Path>,
    private val fileSearch: FileSearchProvider<Path>,
    private val packageProvider: PackageProvider<Path>,
    private val importsProvider: ImportsProvider<Path>,
    private val packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60_000),
    private val configuration: Configuration,
) : PathCollector<Path> {
    /**
     * With the defaults, current-package files are not excluded, and the search-everywhere limit
     * of 50 and timeout of 300 ms are forwarded unchanged.
     */
    data class Configuration(
        val excludeCurrentPackage: Boolean = DEFAULT_EXCLUDE_CURRENT_PACKAGE,
        val searchEverywhereLimit: Int = DEFAULT_SEARCH_EVERYWHERE_LIMIT,
        val searchEverywhereTimeout: Duration = DEFAULT_SEARCH_EVERYWHERE_TIMEOUT
    ) {
        companion object {
            const val DEFAULT_EXCLUDE_CURRENT_PACKAGE: Boolean = false
            const val DEFAULT_SEARCH_EVERYWHERE_LIMIT: Int = 50
            val DEFAULT_SEARCH_EVERYWHERE_TIMEOUT: Duration = 300.milliseconds
        }
    }

    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
        // The package is always looked up, even when excludeCurrentPackage is false and the value
        // is then dropped.
        val currentPackage = packageProvider.getPackageName(origin)
        // takeIf passes null unless excludeCurrentPackage is true. The filter then discards any
        // returned path whose language is outside the Java completion set.
        emitAll(
            JavaAiCompletionUtils.collectImportedFiles(
                languageProvider,
                origin,
                currentPackage.takeIf { configuration.excludeCurrentPackage },
                fs,
                textSearchProviderPlain,
                textSearchProviderRegex,
                fileSearch,
                packageProvider,
                importsProvider,
                configuration.searchEverywhereLimit,
                configuration.searchEverywhereTimeout,
                packageCache,
            )
                .filter { LanguageSet.Completion.Jet.java.contains(languageProvider.language(it)) }
                .map { ContextPath(it, "Imported") }
        )
    }
}
