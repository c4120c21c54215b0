/*
 * Supplies completion context paths for the Kotlin files that lie near the origin file. emitPaths
 * asks KotlinAiCompletionUtils.collectNearbyFiles for nearby files, using the injected file
 * system, text search, workspace, file search and package providers. The result goes through a
 * Kotlin-only filter that is given this collector, then through a step that wraps each file as a
 * ContextPath. Everything left is emitted into the receiving collector. The package cache is a
 * single field, so one instance is reused across all emitPaths calls, and the internal constructor
 * lets only code in this module create collectors.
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

/**
 * Collects paths of the Kotlin files found near the origin file by [KotlinAiCompletionUtils.collectNearbyFiles].
 */
public class KotlinCurrentPackagePathCollector<Path> internal constructor(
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
     * This runs as an extension on the downstream collector, so emitAll at the end sends the paths
     * straight to whoever collects this collector's output.
     */
    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(
        origin: Path,
        offset: Int
    ) {
        // The directory hierarchy is not walked (walkDirsHierarchy = false), and the package cache plus the
        // configured search-everywhere limit and timeout bound how much is searched.
        val nearbyFiles = KotlinAiCompletionUtils.collectNearbyFiles(
            origin,
            walkDirsHierarchy = false,
            fs = fs,
            textSearchProviderPlain = textSearchProviderPlain,
            workspaceProvider = workspaceProvider,
            fileSearch = fileSearch,
            packageProvider = packageProvider,
            packageCache = packageCache,
            searchEverywhereLimit = configuration.searchEverywhereLimit,
            searchEverywhereTimeout = configuration.searchEverywhereTimeout
        )
        // keep only Kotlin files and wrap them as "Package" context paths
        val kotlinFiles = KotlinCurrentPackagePathCollectorEmitPathsInlinedFilterClosure(nearbyFiles, this@KotlinCurrentPackagePathCollector)
        // emitAll forwards each filtered, wrapped path to the receiver in order, and an empty
        // nearby-file result emits nothing.
        emitAll(KotlinCurrentPackagePathCollectorEmitPathsInlinedMapClosure(kotlinFiles))
    }
}
