package ai.grazie.code.features.kotlin.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.picker.allContextPicker
import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.CurrentLineCache
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategyDelegate
import ai.grazie.code.features.kotlin.completion.context.extractor.KotlinDeclarationsContextExtractor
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
 * Builds a strategy that collects paths of files holding the current file's imported items and
 * extracts only their Kotlin declarations. No scorer is set and the all-context picker is used, so
 * every extracted context is kept without ranking. The package cache defaults to 500 entries with
 * a 60_000 expiry and maps a package name to its files; pass one shared instance to share lookups
 * across strategies.
 */
public fun <Path : Any> kotlinImportedDeclarationsStrategy(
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
  packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60_000),
  configuration: KotlinImportedDeclarationsStrategyConfiguration,
  cache: ContextCollectionStrategy.Cache<Path> = CurrentLineCache(documentProvider)
): ContextCollectionStrategy<Path> =
  ContextCollectionStrategy(
    pathContextCollector =
      PathContextCollector(
        pathCollector =
          KotlinImportedPathCollector(
            languageProvider,
            fs,
            textSearchProviderPlain,
            textSearchProviderRegex,
            fileSearch,
            packageProvider,
            importsProvider,
            packageCache,
            configuration.pathCollectorConfiguration
          ),
        contextExtractor =
          KotlinDeclarationsContextExtractor(declarationsProvider)
      ),
    contextScorerDelegates = emptyList(),
    contextPickerDelegates =
      listOf(
        allContextPicker()
      ),
    workspaceProvider = workspaceProvider,
    documentProvider = documentProvider,
    configuration = configuration.commonStrategyConfiguration,
    cache = cache
  )

/**
 * Wraps the imported-declarations strategy for callers of the legacy interface. The strategy
 * lambda builds a fresh strategy from the same providers, and no cache argument is passed, so the
 * default CurrentLineCache over the document provider applies. The pre-score limit and soft
 * timeout reach only the legacy delegate, not the inner strategy.
 */
public fun <Path : Any> legacyKotlinImportedDeclarationsStrategy(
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
  packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60_000),
  preScoreLimit: Int,
  softTimeout: Duration,
  configuration: KotlinImportedDeclarationsStrategyConfiguration
): LegacyContextCollectionStrategy<Path> =
  LegacyContextCollectionStrategyDelegate(
    name = "ImportedDeclarations",
    description = "Kotlin declarations from files containing imported items",
    strategy = {
      kotlinImportedDeclarationsStrategy(
        languageProvider,
        fs,
        textSearchProviderPlain,
        textSearchProviderRegex,
        workspaceProvider,
        fileSearch,
        documentProvider,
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
