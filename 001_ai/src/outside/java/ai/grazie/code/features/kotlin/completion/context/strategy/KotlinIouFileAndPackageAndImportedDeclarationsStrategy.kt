package ai.grazie.code.features.kotlin.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.AggregatedContextCollector
import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.extractor.FullFileExtractor
import ai.grazie.code.features.common.completion.context.path.AggregatedPathCollector
import ai.grazie.code.features.common.completion.context.path.PathDistancePathCollector
import ai.grazie.code.features.common.completion.context.picker.ByContextTypePicker
import ai.grazie.code.features.common.completion.context.picker.MetricFilteringSortingPicker
import ai.grazie.code.features.common.completion.context.scorer.FileLinesIOUContextScorer
import ai.grazie.code.features.common.completion.context.scorer.FileLinesIOUKey
import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.CurrentLineCache
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategyDelegate
import ai.grazie.code.features.kotlin.completion.context.extractor.KotlinDeclarationsContextExtractor
import ai.grazie.code.features.kotlin.completion.context.path.KotlinCurrentPackagePathCollector
import ai.grazie.code.features.kotlin.completion.context.path.KotlinImportedPathCollector
import ai.grazie.code.features.kotlin.completion.context.providers.KotlinDeclarationsProvider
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
import kotlin.time.Duration

/**
 * Combines three path sources into two collectors. Package and imported files yield declaration
 * contexts, while nearby, package and imported files also yield whole-file contexts. Both pools
 * are scored by file-lines IoU, then filtered by threshold and limits, then narrowed to one
 * context type. The same package cache serves the package and imported path collectors.
 */
public fun <Path : Any, Document> kotlinIouFileAndPackageAndImportedDeclarationsStrategy(
  languageProvider: LanguageProvider<Path>,
  fs: FileSystemProvider.ReadOnly<Path>,
  documentProvider: DocumentProvider<Path, Document>,
  textSearchProviderPlain: TextSearchProvider.Plain<Path>,
  textSearchProviderRegex: TextSearchProvider.Regex<Path>,
  workspaceProvider: WorkspaceProvider<Path>,
  fileSearch: FileSearchProvider<Path>,
  packageProvider: PackageProvider<Path>,
  importsProvider: ImportsProvider<Path>,
  declarationsProvider: KotlinDeclarationsProvider<Path>,
  packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60_000),
  configuration: KotlinIouFileAndPackageAndImportedDeclarationsStrategyConfiguration,
  cache: ContextCollectionStrategy.Cache<Path> = CurrentLineCache(documentProvider)
): ContextCollectionStrategy<Path> {
  // Nearby files are limited to the Kotlin completion language set and are used only for
  // whole-file contexts, never for declaration extraction.
  val nearbyPaths = PathDistancePathCollector(
    languages = LanguageSet.Completion.Jet.kotlin,
    languageProvider = languageProvider,
    fs = fs,
    workspaceProvider = workspaceProvider,
    configuration = configuration.pathDistanceCollectorConfiguration
  )

  // Uses only the plain text search provider; the regex provider is used solely by the imported
  // path collector below.
  val packagePaths = KotlinCurrentPackagePathCollector(
    languageProvider = languageProvider,
    fs = fs,
    textSearchProvider = textSearchProviderPlain,
    workspaceProvider = workspaceProvider,
    fileSearch = fileSearch,
    packageProvider = packageProvider,
    packageCache = packageCache,
    configuration = configuration.currentPackagePathCollectorConfiguration
  )

  // This collector instance is reused in both aggregated path collectors below, so the same
  // imported paths feed both the declaration extractor and the full-file extractor.
  val importedPaths = KotlinImportedPathCollector(
    languageProvider = languageProvider,
    fs = fs,
    textSearchProviderPlain = textSearchProviderPlain,
    textSearchProviderRegex = textSearchProviderRegex,
    fileSearch = fileSearch,
    packageProvider = packageProvider,
    importsProvider = importsProvider,
    packageCache = packageCache,
    configuration = configuration.importedPathCollectorConfiguration
  )

  // Picker order matters: the metric picker first drops contexts whose IoU is below the threshold
  // and applies the pre-sort and post-sort limits, then the type picker is given the declarations
  // context type. Swapping them would apply the IoU limits to a different set of candidates.
  return ContextCollectionStrategy(
    pathContextCollector = AggregatedContextCollector(
      pathContextCollectors = listOf(
        PathContextCollector(
          pathCollector = AggregatedPathCollector(
            pathCollectors = listOf(
              packagePaths,
              importedPaths
            )
          ),
          contextExtractor = KotlinDeclarationsContextExtractor(declarationsProvider)
        ),
        PathContextCollector(
          pathCollector = AggregatedPathCollector(
            pathCollectors = listOf(
              nearbyPaths,
              packagePaths,
              importedPaths
            )
          ),
          contextExtractor = FullFileExtractor(documentProvider)
        )
      )
    ),
    contextScorerDelegates = listOf(
      FileLinesIOUContextScorer(documentProvider)
    ),
    contextPickerDelegates = listOf(
      MetricFilteringSortingPicker(
        metricKey = FileLinesIOUKey,
        lowBound = configuration.iouThreshold,
        preSortLimit = configuration.preSortLimit,
        postSortLimit = configuration.postSortLimit
      ),
      ByContextTypePicker(KotlinDeclarationsContextExtractor.contextType),
    ),
    workspaceProvider = workspaceProvider,
    documentProvider = documentProvider,
    configuration = configuration.commonStrategyConfiguration,
    cache = cache
  )
}

/**
 * Legacy wrapper for the IoU, package and imported strategy. The short name and description are
 * the only identity the legacy delegate exposes, so changing them changes how the strategy is
 * named. The pre-score limit and soft timeout go to the delegate, and the inner strategy uses the
 * default CurrentLineCache.
 */
public fun <Path : Any, Document> legacyKotlinIouFileAndPackageAndImportedDeclarationsStrategy(
  languageProvider: LanguageProvider<Path>,
  fs: FileSystemProvider.ReadOnly<Path>,
  documentProvider: DocumentProvider<Path, Document>,
  textSearchProviderPlain: TextSearchProvider.Plain<Path>,
  textSearchProviderRegex: TextSearchProvider.Regex<Path>,
  workspaceProvider: WorkspaceProvider<Path>,
  fileSearch: FileSearchProvider<Path>,
  packageProvider: PackageProvider<Path>,
  importsProvider: ImportsProvider<Path>,
  declarationsProvider: KotlinDeclarationsProvider<Path>,
  packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60_000),
  preScoreLimit: Int,
  softTimeout: Duration,
  configuration: KotlinIouFileAndPackageAndImportedDeclarationsStrategyConfiguration
): LegacyContextCollectionStrategy<Path> =
  LegacyContextCollectionStrategyDelegate(
    name = "IouFileAndPackagePublicAndImportedDeclarations",
    description =
      "One best Kotlin file by IoU metric" +
      " if its IoU is greater or equal than a configurable threshold" +
      ", then as by PackagePublicAndImportedDeclarations",
    strategy = {
      kotlinIouFileAndPackageAndImportedDeclarationsStrategy(
        languageProvider,
        fs,
        documentProvider,
        textSearchProviderPlain,
        textSearchProviderRegex,
        workspaceProvider,
        fileSearch,
        packageProvider,
        importsProvider,
        declarationsProvider,
        packageCache,
        configuration
      )
    },
    preScoreLimit = preScoreLimit,
    softTimeout = softTimeout
  )
