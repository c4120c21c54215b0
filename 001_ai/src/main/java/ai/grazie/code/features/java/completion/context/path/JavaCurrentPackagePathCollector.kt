/*
 * Turns the files that JavaAiCompletionUtils.collectNearbyFiles finds around an origin file into
 * context paths for completion. The file-system, search, workspace and package providers are not
 * used here directly; they are handed on to that helper unchanged. The package cache is held by
 * the instance, so every emitPaths call on one collector shares its cached lists.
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
 * Emits the Java files located near the origin file (its current package), excluding the origin itself.
 *
 * Nearby files are collected via [JavaAiCompletionUtils.collectNearbyFiles], filtered to Java
 * files and emitted as context paths with the "Package" origin.
 */
class JavaCurrentPackagePathCollector<Path>(
    private val languageProvider: LanguageProvider<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>,
    private val textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val fileSearch: FileSearchProvider<Path>,
    private val packageProvider: PackageProvider<Path>,
    private val packageCache: SuspendableCache<String, List<Path>> =
            Caching.suspendable(500, 60000),
) : PathCollector<Path> {
    /**
     * Each path is filtered and emitted as the upstream flow yields it, so the paths arrive in the
     * helper's order and nothing is collected into a list first.
     */
    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
        // The origin is dropped by equality with each yielded path. The language filter keeps only
        // paths whose detected language is in the Java completion set.
        emitAll(JavaAiCompletionUtils.collectNearbyFiles(
                        origin,
                        false,
                        fs,
                        textSearchProviderPlain,
                        workspaceProvider,
                        fileSearch,
                        packageProvider,
                        packageCache
                )
                .filter { path -> path != origin }
                .filter { path -> LanguageSet.Completion.Jet.java.contains(languageProvider.language(path)) }
                .map { path -> ContextPath(path, "Package") }
        )
    }
}
