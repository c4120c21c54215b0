/*
 * Builds a Kotlin completion-context strategy that uses only files of the current package. It runs
 * a single path collector with no aggregation, imports provider or regex search. A declarations
 * extractor turns those files into context, and a picker that keeps all context selects the
 * result. The legacy function wraps the same construction in a named delegate with preScoreLimit
 * and softTimeout.
 */
package ai.grazie.code.features.kotlin.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.picker.allContextPicker
import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.CurrentLineCache
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategyDelegate
import ai.grazie.code.features.kotlin.completion.context.extractor.KotlinDeclarationsContextExtractor
import ai.grazie.code.features.kotlin.completion.context.path.KotlinCurrentPackagePathCollector
import ai.grazie.code.features.kotlin.completion.context.providers.KotlinDeclarationsProvider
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
 * The collector reads configuration.pathCollectorConfiguration, while commonStrategyConfiguration
 * goes to the strategy itself. Kotlin evaluates the packageCache and cache defaults on each call,
 * so omitted arguments yield new instances per call. Pass one packageCache explicitly to share
 * package lookups with other strategies.
 */
fun <Path> kotlinPackageDeclarationsStrategy(
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearch: FileSearchProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    packageProvider: PackageProvider<Path>,
    declarationsProvider: KotlinDeclarationsProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60000),
    configuration: KotlinPackageDeclarationsStrategyConfiguration,
    cache: ContextCollectionStrategy.Cache<Path> = CurrentLineCache(documentProvider),
): ContextCollectionStrategy<Path> = ContextCollectionStrategy(
    PathContextCollector(
        KotlinCurrentPackagePathCollector(
            languageProvider,
            fs,
            textSearchProviderPlain,
            workspaceProvider,
            fileSearch,
            packageProvider,
            packageCache,
            configuration.pathCollectorConfiguration,
        ),
        KotlinDeclarationsContextExtractor(declarationsProvider),
    ),
    emptyList(),
    listOf(allContextPicker()),
    workspaceProvider,
    documentProvider,
    configuration.commonStrategyConfiguration,
    cache,
)

/**
 * The name and description strings label this delegate. The description says "current package",
 * which holds because the builder below uses only the current-package collector. preScoreLimit and
 * softTimeout are consumed by the delegate and never reach the inner strategy.
 */
fun <Path> legacyKotlinPackageDeclarationsStrategy(
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearch: FileSearchProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    packageProvider: PackageProvider<Path>,
    declarationsProvider: KotlinDeclarationsProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60000),
    preScoreLimit: Int,
    softTimeout: Duration,
    configuration: KotlinPackageDeclarationsStrategyConfiguration,
): LegacyContextCollectionStrategy<Path> = LegacyContextCollectionStrategyDelegate(
    "PackagePublicDeclarations",
    "Kotlin declarations from the current package",
    {
        // The lambda captures the packageCache resolved when the legacy function was called, so
        // each invocation reuses it. Because cache is not passed, each build gets its own default
        // CurrentLineCache over documentProvider.
        kotlinPackageDeclarationsStrategy(
            languageProvider = languageProvider,
            fs = fs,
            textSearchProviderPlain = textSearchProviderPlain,
            workspaceProvider = workspaceProvider,
            fileSearch = fileSearch,
            documentProvider = documentProvider,
            packageProvider = packageProvider,
            declarationsProvider = declarationsProvider,
            packageCache = packageCache,
            configuration = configuration,
        )
    },
    preScoreLimit,
    softTimeout,
)
