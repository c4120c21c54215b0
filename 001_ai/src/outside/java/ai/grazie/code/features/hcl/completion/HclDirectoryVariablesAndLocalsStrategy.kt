package ai.grazie.code.features.hcl.completion

import ai.grazie.code.features.common.completion.context.picker.allContextPicker
import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.CurrentLineCache
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategyDelegate
import ai.grazie.code.features.hcl.completion.providers.HclVariablesProvider
import ai.grazie.code.features.hcl.completion.providers.RegexHclVariablesProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.solromex.rag.base.files.DocumentProvider
import ai.solromex.rag.base.files.FileSystemProvider
import kotlin.time.Duration

/**
 * Builds a strategy that gathers the variable and locals blocks found along paths from
 * HclDirectoryVariablesAndLocalsPaths into one context per path. No scorers are applied, and the
 * all-context picker keeps every collected context. By default, blocks are read through
 * RegexHclVariablesProvider over the same documentProvider, and results are cached per current
 * line.
 */
fun <Path, Document> hclDirectoryVariablesAndLocalsStrategy(
  languageProvider: LanguageProvider<Path>,
  fs: FileSystemProvider.ReadOnly<Path>,
  workspaceProvider: WorkspaceProvider<Path>,
  documentProvider: DocumentProvider<Path, Document>,
  textSearchProviderPlain: TextSearchProvider.Plain<Path>,
  variablesProvider: HclVariablesProvider<Path> = RegexHclVariablesProvider(documentProvider),
  configuration: HclDirectoryVariablesAndLocalsStrategyConfiguration,
  cache: ContextCollectionStrategy.Cache<Path> = CurrentLineCache(documentProvider),
): ContextCollectionStrategy<Path> = ContextCollectionStrategy(
  collector = PathContextCollector(
    pathCollector = HclDirectoryVariablesAndLocalsPaths(languageProvider, fs, textSearchProviderPlain),
    contextExtractor = HclVariablesAndLocalsExtractor(documentProvider, variablesProvider),
  ),
  scorers = emptyList(),
  pickers = listOf(allContextPicker()),
  workspaceProvider = workspaceProvider,
  documentProvider = documentProvider,
  configuration = configuration.commonStrategyConfiguration,
  cache = cache,
)

/**
 * Wraps the strategy for legacy callers under the id "DirectoryVariablesAndLocals", with
 * preScoreLimit and softTimeout passed to the delegate. The builder omits cache, so every built
 * strategy gets its own default CurrentLineCache. The builder lambda captures these arguments, so
 * each build reuses the same providers and configuration.
 */
fun <Path, Document> legacyHclDirectoryVariablesAndLocalsStrategy(
  languageProvider: LanguageProvider<Path>,
  fs: FileSystemProvider.ReadOnly<Path>,
  workspaceProvider: WorkspaceProvider<Path>,
  documentProvider: DocumentProvider<Path, Document>,
  textSearchProviderPlain: TextSearchProvider.Plain<Path>,
  variablesProvider: HclVariablesProvider<Path> = RegexHclVariablesProvider(documentProvider),
  preScoreLimit: Int,
  softTimeout: Duration,
  configuration: HclDirectoryVariablesAndLocalsStrategyConfiguration,
): LegacyContextCollectionStrategy<Path> = LegacyContextCollectionStrategyDelegate(
  name = "DirectoryVariablesAndLocals",
  description = "'variable' and 'locals' declaration in the parent directory",
  preScoreLimit = preScoreLimit,
  softTimeout = softTimeout,
  strategy = {
    hclDirectoryVariablesAndLocalsStrategy(
      languageProvider = languageProvider,
      fs = fs,
      workspaceProvider = workspaceProvider,
      documentProvider = documentProvider,
      textSearchProviderPlain = textSearchProviderPlain,
      variablesProvider = variablesProvider,
      configuration = configuration,
    )
  }
)
