/*
 * Supplies completion-context paths for a Java file by taking the files that
 * JavaAiCompletionUtils.collectNearbyFiles finds near it, dropping the origin file and any file
 * whose language is outside the Java completion set, and tagging each remaining file
 * "PackageDistance". The collector keeps no state of its own besides its providers and the package
 * cache, which it passes straight to that utility. emitPaths is the only entry point, and it does
 * not use offset.
 */
package ai.grazie.code.features.java.completion.context.path

import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.features.java.completion.context.JavaAiCompletionUtils
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.grazie.code.insight.model.PackageProvider
import ai.grazie.utils.cache.Caching
import ai.grazie.utils.cache.SuspendableCache
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

/**
 * The default packageCache is created per collector unless a shared cache is passed in, so
 * separate instances do not share cached package lookups.
 */
class JavaPackageDistancePathCollector<Path>(private val languageProvider: LanguageProvider<Path>,
                                             private val fs: FileSystemProvider.ReadOnly<Path>,
                                             private val textSearchProviderPlain: TextSearchProvider.Plain<Path>,
                                             private val workspaceProvider: WorkspaceProvider<Path>,
                                             private val fileSearch: FileSearchProvider<Path>,
                                             private val packageProvider: PackageProvider<Path>,
                                             private val packageCache: SuspendableCache<String, List<Path>> =
                                                 Caching.suspendable(500, 60000),
) : PathCollector<Path> {
    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
        // The result is a Flow, so the filters below are applied lazily as files arrive rather
        // than over a finished list.
        val files = JavaAiCompletionUtils.collectNearbyFiles(
            origin,
            true,
            fs,
            textSearchProviderPlain,
            workspaceProvider,
            fileSearch,
            packageProvider,
            packageCache
        )

        // Excluding origin keeps the file being completed from being offered as its own context;
        // the language check drops nearby non-Java files.
        val paths = files.filter { it != origin }
            .filter { languageProvider.language(it) in LanguageSet.Completion.Jet.java }
            .map { ContextPath(it, "PackageDistance") }

        // emitAll collects the filtered flow into this collector and suspends until the
        // nearby-file flow completes.
        emitAll(paths)

    }
}
