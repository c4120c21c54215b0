/*
 * Builds Kotlin context-collection strategies that gather code from the current and nearby
 * packages. The main factory sets up a KotlinPackageDistancePathCollector and passes it to a
 * PathContextCollector, which reads each chosen path as a full file through the document provider.
 * The resulting ContextCollectionStrategy has allContextPicker as its only picker. The legacy
 * factory wraps the same setup in a delegate that adds a name, a description, a pre-score limit
 * and a soft timeout.
 */
package ai.grazie.code.features.kotlin.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.extractor.FullFileExtractor
import ai.grazie.code.features.common.completion.context.picker.allContextPicker
import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.CurrentLineCache
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategyDelegate
import ai.grazie.code.features.kotlin.completion.context.path.KotlinPackageDistancePathCollector
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.grazie.code.insight.model.PackageProvider
import ai.grazie.utils.cache.Caching
import ai.grazie.utils.cache.SuspendableCache
import ai.solromex.rag.base.files.DocumentProvider
import ai.solromex.rag.base.files.FileSystemProvider
import kotlin.time.Duration

/**
 * Path and Document stay generic, so every provider passed in must agree on the same types.
 * packageCache and cache have defaults. If one packageCache instance is passed to several
 * strategies, they share its entries. The default cache is a CurrentLineCache built over the same
 * documentProvider that the extractor reads.
 */
fun <Path, Document> kotlinPackageDistanceStrategy(
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearch: FileSearchProvider<Path>,
    packageProvider: PackageProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60000),
    configuration: KotlinPackageDistanceStrategyConfiguration,
    cache: ContextCollectionStrategy.Cache<Path> = CurrentLineCache(documentProvider),
): ContextCollectionStrategy<Path> =
    ContextCollectionStrategy(
        PathContextCollector(
            KotlinPackageDistancePathCollector(
                languageProvider,
                fs,
                textSearchProviderPlain,
                workspaceProvider,
                fileSearch,
                packageProvider,
                packageCache,
                configuration.pathCollectorConfiguration,
            ),
            FullFileExtractor(documentProvider)
        ),
        emptyList(),
        listOf(allContextPicker()),
        workspaceProvider,
        documentProvider,
        configuration.commonStrategyConfiguration,
        cache,
    )

/**
 * The name and description strings, preScoreLimit and softTimeout go only to the delegate, and
 * configuration reaches only the inner strategy. This factory takes no cache parameter, so the
 * inner strategy always gets its default CurrentLineCache.
 */
fun <Path, Document> legacyKotlinPackageDistanceStrategy(
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearch: FileSearchProvider<Path>,
    packageProvider: PackageProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60000),
    preScoreLimit: Int,
    softTimeout: Duration,
    configuration: KotlinPackageDistanceStrategyConfiguration,
): LegacyContextCollectionStrategy<Path> =
    LegacyContextCollectionStrategyDelegate(
        "PackageDistance",
        "Kotlin files from the current and nearby packages",
        {
            // The strategy is built inside a lambda rather than up front, so the delegate controls
            // when and how often this call runs. Each call creates a fresh CurrentLineCache but
            // reuses the packageCache captured here, which was evaluated once per call of
            // legacyKotlinPackageDistanceStrategy.
            kotlinPackageDistanceStrategy(
                languageProvider,
                fs,
                documentProvider,
                textSearchProviderPlain,
                workspaceProvider, fileSearch,
                packageProvider,
                packageCache,
                configuration,
            )
        },
        preScoreLimit, softTimeout,
    )
