/*
 * Builds a Java completion-context strategy that gathers file paths from the current package and
 * from imported packages, then extracts declarations from those files as context. The plain
 * factory puts two path collectors into one aggregated collector and pairs it with a declarations
 * extractor. It then hands that collector, with a single all-context picker, to
 * ContextCollectionStrategy. The legacy factory wraps the same construction in a delegate that
 * adds a name, a description, a pre-score limit and a soft timeout.
 */
package ai.grazie.code.features.java.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.path.AggregatedPathCollector
import ai.grazie.code.features.common.completion.context.picker.allContextPicker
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
 * Default arguments are evaluated on each call, so a caller that omits packageProvider,
 * importsProvider, packageCache or cache gets new instances; the default package and imports
 * providers both read through documentProvider. The same packageCache object goes to both path
 * collectors, so path lists stored under a package key by one collector can be read by the other.
 * Only the imported-path collector takes configuration.pathCollectorConfiguration, while the
 * common part of configuration goes to the strategy itself, together with a CurrentLineCache by
 * default.
 */
fun <Path, Document : Any> javaPackageAndImportedDeclarationsStrategy(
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
    configuration: JavaPackageAndImportedDeclarationsStrategyConfiguration,
    cache: ContextCollectionStrategy.Cache<Path> = CurrentLineCache(documentProvider)
): ContextCollectionStrategy<Path> = ContextCollectionStrategy(
    PathContextCollector(
        AggregatedPathCollector(
            listOf(
                JavaCurrentPackagePathCollector(
                    languageProvider,
                    fs,
                    textSearchProviderPlain,
                    workspaceProvider,
                    fileSearch,
                    packageProvider,
                    packageCache
                ),
                JavaImportedPathCollector(
                    languageProvider,
                    fs,
                    textSearchProviderPlain,
                    textSearchProviderRegex,
                    fileSearch,
                    packageProvider,
                    importsProvider,
                    packageCache,
                    configuration.pathCollectorConfiguration
                )
            )
        ),
        JavaDeclarationsContextExtractor(declarationsProvider)
    ),
    emptyList(),
    listOf(allContextPicker()),
    workspaceProvider,
    documentProvider,
    configuration.commonStrategyConfiguration,
    cache
)

/**
 * The name and description strings label this strategy for the legacy delegate. The description
 * names the package part first and the imported part second, the same order as the two collectors
 * in the list built by javaPackageAndImportedDeclarationsStrategy. preScoreLimit and softTimeout
 * go only to the delegate and never reach the inner strategy.
 */
@Suppress("LongParameterList")
fun <Path, Document : Any> legacyJavaPackageAndImportedDeclarationsStrategy(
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
    configuration: JavaPackageAndImportedDeclarationsStrategyConfiguration
): LegacyContextCollectionStrategy<Path> = LegacyContextCollectionStrategyDelegate(
    "PackagePublicAndImportedDeclarations",
    "PackagePublicDeclarations, then ImportedDeclarations",
    {
        // Arguments are positional, so they must keep the parameter order of
        // javaPackageAndImportedDeclarationsStrategy. The defaults of the enclosing function are
        // resolved once per call to it, so every run of this lambda reuses the same providers and
        // packageCache. cache is not passed, so each run builds a new CurrentLineCache.
        javaPackageAndImportedDeclarationsStrategy(
            languageProvider,
            fs,
            documentProvider,
            textSearchProviderPlain,
            textSearchProviderRegex,
            workspaceProvider,
            fileSearch,
            declarationsProvider,
            packageProvider,
            importsProvider,
            packageCache,
            configuration
        )
    },
    preScoreLimit,
    softTimeout
)
