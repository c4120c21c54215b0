/*
 * Gathers files near a completion origin through KotlinAiCompletionUtils.collectNearbyFiles and
 * emits them as context paths for the caller. Each call hands the helper the origin, the file
 * system, text search, workspace, file search and package providers, a package cache, and the
 * configured search-everywhere limit and timeout. The resulting files are filtered and mapped
 * before they reach the downstream collector.
 */
package ai.grazie.code.features.kotlin.completion.context.path

import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.features.kotlin.completion.context.KotlinAiCompletionUtils
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.grazie.code.insight.model.PackageProvider
import ai.grazie.utils.cache.Caching
import ai.grazie.utils.cache.SuspendableCache
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

public class KotlinPackageDistancePathCollector<Path>(
    internal val languageProvider: LanguageProvider<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>,
    private val textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val fileSearch: FileSearchProvider<Path>,
    private val packageProvider: PackageProvider<Path>,
    private val packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60000),
    private val configuration: KotlinPackagePathCollectorConfiguration,
) : PathCollector<Path> {
    /**
     * Runs as an extension on the downstream collector, so every path emitted here goes straight
     * into the caller's flow.
     */
    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
        // The same packageCache is passed on every call, so whatever the helper keeps in it lasts
        // across calls on this collector.
        val nearbyFiles = KotlinAiCompletionUtils.collectNearbyFiles(
            origin,
            true,
            fs,
            textSearchProviderPlain,
            workspaceProvider,
            fileSearch,
            packageProvider,
            packageCache,
            configuration.searchEverywhereLimit,
            configuration.searchEverywhereTimeout,
        )
        // Keep only Kotlin files, then wrap each one as a context path
        emitAll(
            KotlinPackageDistancePathCollectorEmitPathsInlinedMapClosure(
                KotlinPackageDistancePathCollectorEmitPathsInlinedFilterClosure(nearbyFiles, this@KotlinPackageDistancePathCollector)
            )
        )
    }
}
