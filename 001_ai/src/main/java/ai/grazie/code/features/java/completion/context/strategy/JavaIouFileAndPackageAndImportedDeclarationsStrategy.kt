package ai.grazie.code.features.java.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.AggregatedContextCollector
import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.extractor.FullFileExtractor
import ai.grazie.code.features.common.completion.context.path.AggregatedPathCollector
import ai.grazie.code.features.common.completion.context.path.PathDistancePathCollector
import ai.grazie.code.features.common.completion.context.path.shareIn
import ai.grazie.code.features.common.completion.context.picker.ByContextTypePicker
import ai.grazie.code.features.common.completion.context.picker.MetricFilteringSortingPicker
import ai.grazie.code.features.common.completion.context.scorer.FileLinesIOUContextScorer
import ai.grazie.code.features.common.completion.context.scorer.FileLinesIOUKey
import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.CurrentLineCache
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategyDelegate
import ai.grazie.code.features.java.completion.context.extractor.JavaDeclarationsContextExtractor
import ai.grazie.code.features.java.completion.context.path.JavaCurrentPackagePathCollector
import ai.grazie.code.features.java.completion.context.path.JavaImportedPathCollector
import ai.grazie.code.features.java.completion.context.providers.JavaDeclarationsProvider
import ai.grazie.code.features.java.completion.context.providers.RegexJavaImportsProvider
import ai.grazie.code.features.java.completion.context.providers.RegexJavaPackageProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.code.insight.model.PackageProvider
import ai.grazie.utils.cache.Caching
import ai.grazie.utils.cache.SuspendableCache
import ai.solromex.rag.base.files.DocumentProvider
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.time.Duration

/**
 * Strategy to collect the top Java file paths by Intersection over Union (IoU) metric.
 * The "file" here is the current file, and
 * the "intersection" is line ranges intersection.
 * Files with IoU less than [JavaIouFileAndPackageAndImportedDeclarationsStrategyConfiguration.iouThreshold] are filtered out,
 * and at most [JavaIouFileAndPackageAndImportedDeclarationsStrategyConfiguration.postSortLimit] are picked.
 *
 * Then, there are two kinds of contexts extracted.
 *
 * One is the declarations from files of the current package
 * and from files containing imported items.
 *
 * The other is full files from nearby, package and imported file paths.
 */
fun <Path, Document> javaIouFileAndPackageAndImportedDeclarationsStrategy(
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    textSearchProviderRegex: TextSearchProvider.Regex<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearch: FileSearchProvider<Path>,
    declarationsProvider: JavaDeclarationsProvider<Path>,
    packageProvider: PackageProvider<Path> = RegexJavaPackageProvider(documentProvider),
    importsProvider: ImportsProvider<Path> = RegexJavaImportsProvider(documentProvider, languageProvider),
    packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60000),
    scope: CoroutineScope = CoroutineScope(EmptyCoroutineContext),
    configuration: JavaIouFileAndPackageAndImportedDeclarationsStrategyConfiguration,
    cache: ContextCollectionStrategy.Cache<Path> = CurrentLineCache(documentProvider)
): ContextCollectionStrategy<Path>{
    // Not shared, since only the full-file collector below subscribes to it. The allowed languages
    // keep nearby non-Java files out of the candidates.
    val nearbyPaths = PathDistancePathCollector(
        allowedLanguages = LanguageSet.Completion.Jet.java,
        languageProvider = languageProvider,
        fs = fs,
        workspaceProvider = workspaceProvider,
        configuration = configuration.pathDistanceCollectorConfiguration,
    )
    // Shared because both aggregated collectors below subscribe to these paths. WhileSubscribed
    // keeps one upstream run alive while any subscriber is active, and the Int.MAX_VALUE replay
    // lets a later subscriber see every path already emitted rather than only the newest. With a
    // smaller replay, the second collector could miss paths emitted before it subscribed.
    val packagePaths = JavaCurrentPackagePathCollector(
        languageProvider = languageProvider,
        fs = fs,
        textSearchProviderPlain = textSearchProviderPlain,
        workspaceProvider = workspaceProvider,
        fileSearch = fileSearch,
        packageProvider = packageProvider,
        packageCache = packageCache
    ).shareIn(scope, SharingStarted.WhileSubscribed(), Int.MAX_VALUE)
    // Shared like the package paths so both collectors below reuse one import resolution. The same
    // packageCache serves both collectors, so a package resolved for one is served from the cache
    // for the other.
    val importedPaths = JavaImportedPathCollector(
        languageProvider = languageProvider,
        fs = fs,
        textSearchProviderPlain = textSearchProviderPlain,
        textSearchProviderRegex = textSearchProviderRegex,
        fileSearch = fileSearch,
        packageProvider = packageProvider,
        importsProvider = importsProvider,
        packageCache = packageCache,
        configuration = configuration.importedPathCollectorConfiguration
    ).shareIn(scope, SharingStarted.WhileSubscribed(), Int.MAX_VALUE)
    // Both collectors draw on the same package and imported paths, so one file can yield a
    // declarations context and a full-file context. Only the full-file side also sees nearby
    // paths. The scorer rates every context by line-range IoU against the current file, and the
    // pickers then run in list order. The metric picker drops contexts scored below iouThreshold,
    // and preSortLimit and postSortLimit cap the count before and after sorting. For example, with
    // a threshold of 0.3 a context scoring 0.25 is dropped even if fewer than postSortLimit
    // remain. The ByContextTypePicker is listed after it and names the declarations context type.
    return ContextCollectionStrategy(
        collector = AggregatedContextCollector(listOf(
            // Declarations from files of the same package
            // or containing items imported into the current file
            PathContextCollector(
                AggregatedPathCollector(listOf(
                    packagePaths, importedPaths
                )),
                JavaDeclarationsContextExtractor(declarationsProvider)
            ),
            // Secondary contexts could be extracted from other files within
            // the same package, imported into the current file, or just treated as similar nearby paths
            PathContextCollector(
                AggregatedPathCollector(listOf(
                    nearbyPaths, packagePaths, importedPaths
                )),
                FullFileExtractor(documentProvider)
            )
        )),
        scorers = listOf(FileLinesIOUContextScorer(documentProvider)),
        pickers = listOf(
            MetricFilteringSortingPicker(
                metricKey = FileLinesIOUKey,
                threshold = configuration.iouThreshold,
                preSortLimit = configuration.preSortLimit,
                postSortLimit = configuration.postSortLimit
            ),
            ByContextTypePicker(JavaDeclarationsContextExtractor.contextType)
        ),

        workspaceProvider = workspaceProvider,
        documentProvider = documentProvider,
        configuration = configuration.commonStrategyConfiguration,
        cache = cache
    )
}


/**
 * Strategy to collect the top Java file paths by Intersection over Union (IoU) metric.
 * The "file" here is the current file, and
 * the "intersection" is line ranges intersection.
 * Files with IoU less than [JavaIouFileAndPackageAndImportedDeclarationsStrategyConfiguration.iouThreshold] are filtered out,
 * and at most [JavaIouFileAndPackageAndImportedDeclarationsStrategyConfiguration.postSortLimit] are picked.
 *
 * Then, there are two kinds of contexts extracted.
 *
 * One is the declarations from files of the current package
 * and from files containing imported items.
 *
 * The other is full files from nearby, package and imported file paths.
 */
fun <Path, Document> legacyJavaIouFileAndPackageAndImportedDeclarationsStrategy(
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    textSearchProviderRegex: TextSearchProvider.Regex<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearch: FileSearchProvider<Path>,
    declarationsProvider: JavaDeclarationsProvider<Path>,
    packageProvider: PackageProvider<Path> = RegexJavaPackageProvider(documentProvider),
    importsProvider: ImportsProvider<Path> = RegexJavaImportsProvider(documentProvider, languageProvider),
    packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60000),
    preScoreLimit: Int,
    softTimeout: Duration,
    configuration: JavaIouFileAndPackageAndImportedDeclarationsStrategyConfiguration
): LegacyContextCollectionStrategy<Path> = LegacyContextCollectionStrategyDelegate(
    name = "IouFileAndPackagePublicAndImportedDeclarations",
    description = "One best Java file by IoU metric if its IoU is greater or equal than a configurable threshold, then as by " +
            "PackagePublicAndImportedDeclarations",
    strategy = {
        javaIouFileAndPackageAndImportedDeclarationsStrategy(
            languageProvider, fs, documentProvider, textSearchProviderPlain, textSearchProviderRegex,
            workspaceProvider, fileSearch, declarationsProvider, packageProvider,
            importsProvider, packageCache,
            configuration = configuration
        )
    },
    preScoreLimit, softTimeout
)
