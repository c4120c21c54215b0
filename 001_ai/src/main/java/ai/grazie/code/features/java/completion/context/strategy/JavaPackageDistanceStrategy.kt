/*
 * Builds Java context-collection strategies that gather whole files reached by package-distance
 * path collection. The main builder plugs a JavaPackageDistancePathCollector into a
 * PathContextCollector whose extractor reads full files. It passes no scorers and a single
 * all-context picker. The legacy builder wraps the main one in a
 * LegacyContextCollectionStrategyDelegate, adding a name, description, pre-score limit and soft
 * timeout. Kotlin evaluates default arguments on each call, so every builder call without explicit
 * values creates a fresh regex package provider over the document provider and a fresh suspendable
 * package cache.
 */
package ai.grazie.code.features.java.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.extractor.FullFileExtractor
import ai.grazie.code.features.common.completion.context.picker.allContextPicker
import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.CurrentLineCache
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategyDelegate
import ai.grazie.code.features.java.completion.context.path.JavaPackageDistancePathCollector
import ai.grazie.code.features.java.completion.context.providers.RegexJavaPackageProvider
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
 * The strategy reads only configuration.commonStrategyConfiguration; nothing else on the Java
 * configuration is used here. The package provider and package cache go only to the path
 * collector. The document provider is shared by the full-file extractor, the default
 * CurrentLineCache and the strategy itself, so all three read the same documents. The scorer list
 * is empty, so files are not scored at this stage.
 */
public fun <Path, Document> javaPackageDistanceStrategy(
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearch: FileSearchProvider<Path>,
    packageProvider: PackageProvider<Path> = RegexJavaPackageProvider(documentProvider),
    packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60000),
    configuration: JavaPackageDistanceStrategyConfiguration,
    cache: ContextCollectionStrategy.Cache<Path> = CurrentLineCache(documentProvider),
): ContextCollectionStrategy<Path> = ContextCollectionStrategy(
    collector = PathContextCollector(
        pathCollector = JavaPackageDistancePathCollector(
            languageProvider = languageProvider,
            fs = fs,
            textSearchProviderPlain = textSearchProviderPlain,
            workspaceProvider = workspaceProvider,
            fileSearch = fileSearch,
            packageProvider = packageProvider,
            packageCache = packageCache,
        ),
        contextExtractor = FullFileExtractor(documentProvider),
    ),
    scorers = listOf(),
    pickers = listOf(allContextPicker()),
    workspaceProvider = workspaceProvider,
    documentProvider = documentProvider,
    configuration = configuration.commonStrategyConfiguration,
    cache = cache,
)

/**
 * The lambda passes no cache, so each time the delegate invokes it a new CurrentLineCache is made.
 * The package provider and package cache are evaluated once here and captured, so every strategy
 * the lambda builds reuses those same instances. preScoreLimit and softTimeout reach only the
 * delegate, never the inner strategy.
 */
public fun <Path, Document> legacyJavaPackageDistanceStrategy(
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearch: FileSearchProvider<Path>,
    packageProvider: PackageProvider<Path> = RegexJavaPackageProvider(documentProvider),
    packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60000),
    // legacy-only:
    preScoreLimit: Int,
    softTimeout: Duration,
    configuration: JavaPackageDistanceStrategyConfiguration,
): LegacyContextCollectionStrategy<Path> = LegacyContextCollectionStrategyDelegate(
    name = "PackageDistance",
    description = "Java files from the current and nearby packages",
    strategy = {
        javaPackageDistanceStrategy(
            languageProvider = languageProvider,
            fs = fs,
            documentProvider = documentProvider,
            textSearchProviderPlain = textSearchProviderPlain,
            workspaceProvider = workspaceProvider,
            fileSearch = fileSearch,
            packageProvider = packageProvider,
            packageCache = packageCache,
            configuration = configuration,
        )
    },
    preScoreLimit = preScoreLimit,
    softTimeout = softTimeout,
)
