/*
 * Builds a Java completion-context strategy limited to the current package. A single path
 * collector finds the files of that package, and a declarations extractor turns them into context.
 * The pair goes to ContextCollectionStrategy with one all-context picker. A legacy factory wraps
 * the same build in a named delegate that adds a pre-score limit and a soft timeout.
 */
package ai.grazie.code.features.java.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.picker.allContextPicker
import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.CurrentLineCache
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategyDelegate
import ai.grazie.code.features.java.completion.context.extractor.JavaDeclarationsContextExtractor
import ai.grazie.code.features.java.completion.context.path.JavaCurrentPackagePathCollector
import ai.grazie.code.features.java.completion.context.providers.JavaDeclarationsProvider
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
 * Unlike the combined package-and-imports factory, packageProvider has no default here and must be
 * supplied. documentProvider is star-projected, so no Document type parameter is needed. An
 * omitted packageCache is created anew on each call. Only the common part of configuration is
 * used, because the package path collector takes no configuration of its own.
 */
fun <Path> javaPackageDeclarationsStrategy(
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearch: FileSearchProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    declarationsProvider: JavaDeclarationsProvider<Path>,
    packageProvider: PackageProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60000),
    configuration: JavaPackageDeclarationsStrategyConfiguration,
    cache: ContextCollectionStrategy.Cache<Path> = CurrentLineCache(documentProvider)
): ContextCollectionStrategy<Path> = ContextCollectionStrategy(
    PathContextCollector(
        JavaCurrentPackagePathCollector(
            languageProvider,
            fs,
            textSearchProviderPlain,
            workspaceProvider,
            fileSearch,
            packageProvider,
            packageCache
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
 * preScoreLimit and softTimeout are used by the delegate alone, and the name and description
 * strings label this strategy for it.
 */
@Suppress("LongParameterList")
fun <Path> legacyJavaPackageDeclarationsStrategy(
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearch: FileSearchProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    declarationsProvider: JavaDeclarationsProvider<Path>,
    packageProvider: PackageProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60000),
    preScoreLimit: Int,
    softTimeout: Duration,
    configuration: JavaPackageDeclarationsStrategyConfiguration
): LegacyContextCollectionStrategy<Path> = LegacyContextCollectionStrategyDelegate(
    "PackagePublicDeclarations",
    "Java declarations from the current package",
    {
        // Arguments are positional and follow this file's parameter order, where documentProvider
        // comes after fileSearch, unlike in the combined factory. packageCache is fixed when
        // legacyJavaPackageDeclarationsStrategy is called, so each run of the lambda shares it.
        // cache is left to its default, so a new one is built on every run.
        javaPackageDeclarationsStrategy(
            languageProvider,
            fs,
            textSearchProviderPlain,
            workspaceProvider,
            fileSearch,
            documentProvider,
            declarationsProvider,
            packageProvider,
            packageCache,
            configuration
        )
    },
    preScoreLimit,
    softTimeout
)
