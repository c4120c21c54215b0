/*
 * Builds an import-based RepoMap over a workspace snapshot by picking one of two resolvers and
 * then running every snapshot file through the map. In Search mode a JVM package index is built in
 * the background from the snapshot files. It is dumped to a temporary JSONL file, loaded into a
 * bounded in-memory cache and wrapped, and only then does the composed resolver receive it. In
 * SymbolIndex mode, Java and Kotlin symbols are collected into an index before the resolver is
 * created. Both modes share the same import reference provider, and the map is returned once
 * requested files are processed.
 */
package ai.jetbrains.code.features.repomap.cli.imports

import ai.grazie.code.features.java.JavaParser
import ai.grazie.code.features.java.resolve.JavaSymbolCollector
import ai.grazie.code.features.jvm.completion.JVMPackageIndexBuilder
import ai.grazie.code.features.kotlin.KotlinParser
import ai.grazie.code.features.kotlin.resolve.KotlinSymbolCollector
import ai.grazie.code.features.resolve.MutableSymbolIndex
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.search.scan.ScanFileSearchProvider
import ai.grazie.code.files.model.search.scan.ScanTextSearchProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.psi.fleet.CachedSyntaxNodeProvider
import ai.grazie.utils.cache.Caching
import ai.jetbrains.code.features.repomap.RepoMap
import ai.jetbrains.code.features.repomap.cli.WorkspaceSnapshot
import ai.solromex.rag.base.files.JVMFileSystemProvider
import java.nio.file.Path
import kotlin.io.path.deleteExisting
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.asFlow
import kotlin.time.TimeSource

/**
 * Builds a RepoMap using the naive import-based approach.
 *
 * Returns the RepoMap instance.
 *
 * @param mode Selects the import resolver implementation.
 */
public suspend fun buildRepoMapOnImports(
    projectPath: Path,
    snapshot: WorkspaceSnapshot,
    cs: CoroutineScope,
    dispatcher: CoroutineDispatcher = Dispatchers.Default,
    concurrency: Int = RepoMap.DEFAULT_CONCURRENCY,
    mode: ImportsMode = ImportsMode.Search,
): RepoMap<Path, ImportedQualifiedName> {
    val workspaceProvider = snapshot.workspaceProvider
    val files = snapshot.files
    // One reference provider serves both modes, so `mode` changes only how imports are resolved,
    // not how they are found.
    val referenceProvider = ImportComposedReferenceProvider()

    val resolveProvider: ResolveProvider<Path, ImportedQualifiedName> = when (mode) {
        ImportsMode.Search -> {
            println(
                "Building a RepoMap on imports using SEARCH" +
                    " for ${snapshot.files.size} files. Supported languages: Java, Kotlin and Python"
            )

            // This runs as a child of `cs` on the IO dispatcher. The `await()` in the resolver
            // arguments holds back resolver construction until the cache is ready, and rethrows
            // any failure from this block.
            val packageCacheDeferred = cs.async(Dispatchers.IO) {
                val buildTime = TimeSource.Monotonic.markNow()
                // The index reaches memory through a temp file: `buildAndDumpTo` writes it, then
                // `populate` reads it back into a cache capped at `PACKAGE_CACHE_SIZE` entries.
                val tempPackageCache = kotlin.io.path.createTempFile("jvm-package-cache", ".jsonl")
                JVMPackageIndexBuilder.buildAndDumpTo(files.asFlow(), tempPackageCache, projectPath)

                val pathsCache = Caching.suspendable<String, List<Path>>(maxSize = PACKAGE_CACHE_SIZE)
                with(JVMPackageIndexBuilder) { pathsCache.populate(projectPath, tempPackageCache) }
                // The wrapper is created only after `populate` returns, so it wraps the already
                // filled cache.
                val pathsCacheFrozen = FrozenSuspendableCache(pathsCache)
                // A failed delete is swallowed, because the cache has already been read and a
                // leftover temp file does not change the result.
                runCatching { tempPackageCache.deleteExisting() }
                val buildDuration = buildTime.elapsedNow()
                println("Building a JVM package cache took $buildDuration")
                pathsCacheFrozen
            }

            ImportComposedResolveProvider(
                languageProvider = JVMLanguageProvider,
                fs = JVMFileSystemProvider.ReadOnly,
                textSearchProviderPlain = ScanTextSearchProvider.Plain(
                    JVMFileSystemProvider.ReadOnly,
                    workspaceProvider
                ),
                textSearchProviderRegex = ScanTextSearchProvider.Regex(
                    JVMFileSystemProvider.ReadOnly,
                    workspaceProvider
                ),
                fileSearch = ScanFileSearchProvider(
                    JVMFileSystemProvider.ReadOnly,
                    workspaceProvider
                ),
                workspaceProvider,
                documentProvider = JVMDocumentProvider,
                jvmPackageCache = packageCacheDeferred.await(),
            )
        }

        ImportsMode.SymbolIndex -> {
            println(
                "Building a RepoMap on imports using SYMBOL INDEX" +
                    " for ${snapshot.files.size} files. Supported languages: Java, Kotlin"
            )
            // One syntax node provider is shared by both collectors, and each language gets its
            // parser through a factory lambda.
            val syntaxNodeProvider = CachedSyntaxNodeProvider(
                languageProvider = JVMLanguageProvider,
                documentProvider = JVMDocumentProvider,
                psiParsers = mapOf(
                    Language.Java to { JavaParser() },
                    Language.Kotlin to { KotlinParser() },
                ),
                250L,
            )
            val collectors = listOf(
                JavaSymbolCollector(JVMLanguageProvider, JVMDocumentProvider, syntaxNodeProvider),
                KotlinSymbolCollector(JVMLanguageProvider, JVMDocumentProvider, syntaxNodeProvider),
            )
            val symbolIndex = MutableSymbolIndex(
                collectors,
                JVMFileSystemProvider.ReadOnly,
                JVMLanguageProvider,
                workspaceProvider,
            )
            val buildTime = TimeSource.Monotonic.markNow()
            // The index must be fully built before the resolver below is created over it.
            symbolIndex.build(files.asFlow())
            println("Symbol index has been built in ${buildTime.elapsedNow()}")

            ImportSymbolIndexComposedResolverProvider(symbolIndex)
        }
    }

    val rm = RepoMap(
        referenceProvider = referenceProvider,
        resolveProvider = resolveProvider,
        fs = JVMFileSystemProvider.ReadOnly,
        cs = cs,
        dispatcher = dispatcher,
        concurrency = concurrency,
    )

    // This timing covers only file processing. Index and cache builds are timed separately above.
    val buildTime = TimeSource.Monotonic.markNow()
    // Files are submitted in snapshot order, so the wait after the loop must come last or the map
    // could be returned before requested files are processed.
    for (file in files) {
        rm.processFile(file)
    }
    rm.waitForRequestedFilesToBeProcessed()
    println("RepoMap has been built in ${buildTime.elapsedNow()}")
    return rm
}

/**
 * Upper bound on entries in the Search-mode package path cache.
 */
private const val PACKAGE_CACHE_SIZE = 100_000
