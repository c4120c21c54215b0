/*
 * Builds a Kotlin completion-context strategy that gathers files from the current package and from
 * the file's imports, then turns those files into Kotlin declarations for the context. Both path
 * collectors receive the same packageCache instance, so a package lookup stored by one is
 * available to the other. A declarations extractor over declarationsProvider processes the
 * aggregated paths, and a single picker that keeps all context selects the result. The legacy
 * function wraps this same construction in a named delegate that also carries preScoreLimit and
 * softTimeout.
 */
package ai.grazie.code.features.kotlin.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.path.AggregatedPathCollector
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.features.common.completion.context.picker.allContextPicker
import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.CurrentLineCache
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategyDelegate
import ai.grazie.code.features.kotlin.completion.context.extractor.KotlinDeclarationsContextExtractor
import ai.grazie.code.features.kotlin.completion.context.path.KotlinCurrentPackagePathCollector
import ai.grazie.code.features.kotlin.completion.context.path.KotlinImportedPathCollector
import ai.grazie.code.features.kotlin.completion.context.providers.KotlinDeclarationsProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.code.insight.model.PackageProvider
import ai.grazie.utils.cache.Caching
import ai.grazie.utils.cache.SuspendableCache
import ai.solromex.rag.base.files.DocumentProvider
import ai.solromex.rag.base.files.FileSystemProvider
import kotlin.time.Duration

/**
 * Kotlin evaluates default arguments on each call, so every call that omits packageCache gets a
 * fresh cache. Callers who want lookups shared between strategies must pass one instance
 * explicitly. The default cache is a CurrentLineCache over the same documentProvider the strategy
 * reads from.
 */
fun <Path> kotlinPackageAndImportedDeclarationsStrategy(
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    textSearchProviderRegex: TextSearchProvider.Regex<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearch: FileSearchProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    packageProvider: PackageProvider<Path>,
    importsProvider: ImportsProvider<Path>,
    declarationsProvider: KotlinDeclarationsProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60000),
    configuration: KotlinPackageAndImportedDeclarationsStrategyConfiguration,
    cache: ContextCollectionStrategy.Cache<Path> = CurrentLineCache(documentProvider),
): ContextCollectionStrategy<Path> {
    // Finds files of the current package using plain text search and the workspace. It takes no
    // imports provider and no regex search.
    val currentPackagePathCollector = KotlinCurrentPackagePathCollector(
        languageProvider,
        fs,
        textSearchProviderPlain,
        workspaceProvider,
        fileSearch,
        packageProvider,
        packageCache,
        configuration.currentPackagePathCollectorConfiguration,
    )
    // Resolves the files named by imports, so it is the only collector that needs importsProvider
    // and regex search.
    val importedPathCollector = KotlinImportedPathCollector(
        languageProvider,
        fs,
        textSearchProviderPlain,
        textSearchProviderRegex,
        fileSearch,
        packageProvider,
        importsProvider,
        packageCache,
        configuration.importedPathCollectorConfiguration,
    )
    // The aggregated collector lists the current-package collector first and the imported one
    // second, matching the legacy description "PackagePublicDeclarations, then
    // ImportedDeclarations". allContextPicker is the only picker.
    return ContextCollectionStrategy(
        PathContextCollector(
            AggregatedPathCollector(listOf<PathCollector<Path>>(currentPackagePathCollector, importedPathCollector)),
            KotlinDeclarationsContextExtractor(declarationsProvider),
        ),
        emptyList(),
        listOf(allContextPicker()),
        workspaceProvider,
        documentProvider,
        configuration.commonStrategyConfiguration,
        cache,
    )
}

/**
 * preScoreLimit and softTimeout go only to the delegate, not to the inner strategy. The strategy
 * itself is built inside a lambda handed to the delegate rather than being built here.
 */
fun <Path> legacyKotlinPackageAndImportedDeclarationsStrategy(
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    textSearchProviderRegex: TextSearchProvider.Regex<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearch: FileSearchProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    packageProvider: PackageProvider<Path>,
    importsProvider: ImportsProvider<Path>,
    declarationsProvider: KotlinDeclarationsProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60000),
    preScoreLimit: Int,
    softTimeout: Duration,
    configuration: KotlinPackageAndImportedDeclarationsStrategyConfiguration,
): LegacyContextCollectionStrategy<Path> = LegacyContextCollectionStrategyDelegate(
    "PackagePublicAndImportedDeclarations",
    "PackagePublicDeclarations, then ImportedDeclarations",
    {
        // The lambda captures the packageCache resolved when the legacy function was called, so
        // every invocation of the lambda shares that one cache. The cache argument is omitted, so
        // each build gets a new default CurrentLineCache.
        kotlinPackageAndImportedDeclarationsStrategy(
            languageProvider = languageProvider,
            fs = fs,
            textSearchProviderPlain = textSearchProviderPlain,
            textSearchProviderRegex = textSearchProviderRegex,
            workspaceProvider = workspaceProvider,
            fileSearch = fileSearch,
            documentProvider = documentProvider,
            packageProvider = packageProvider,
            importsProvider = importsProvider,
            declarationsProvider = declarationsProvider,
            packageCache = packageCache,
            configuration = configuration,
        )
    },
    preScoreLimit,
    softTimeout,
)
