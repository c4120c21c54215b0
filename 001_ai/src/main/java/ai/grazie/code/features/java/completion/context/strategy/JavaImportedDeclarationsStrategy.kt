package ai.grazie.code.features.java.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.picker.allContextPicker
import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.CurrentLineCache
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategyDelegate
import ai.grazie.code.features.java.completion.context.extractor.JavaDeclarationsContextExtractor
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
 * Strategy to collect contexts from declarations of Java items imported in the current file.
 */
fun <Path, Document> javaImportedDeclarationsStrategy(
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    textSearchProviderRegex: TextSearchProvider.Regex<Path>,
    fileSearch: FileSearchProvider<Path>,
    declarationsProvider: JavaDeclarationsProvider<Path>,
    packageProvider: PackageProvider<Path> = RegexJavaPackageProvider(documentProvider),
    importsProvider: ImportsProvider<Path> = RegexJavaImportsProvider(documentProvider, languageProvider),
    packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60000),
    configuration: JavaImportedDeclarationsStrategyConfiguration,
    cache: ContextCollectionStrategy.Cache<Path> = CurrentLineCache(documentProvider)
): ContextCollectionStrategy<Path> =
    ContextCollectionStrategy(
        collector = PathContextCollector(
            pathCollector = JavaImportedPathCollector(
                languageProvider = languageProvider,
                fs = fs,
                textSearchProviderPlain = textSearchProviderPlain,
                textSearchProviderRegex = textSearchProviderRegex,
                fileSearch = fileSearch,
                packageProvider = packageProvider,
                importsProvider = importsProvider,
                packageCache = packageCache,
                configuration = configuration.pathCollectorConfiguration
            ),
            contextExtractor = JavaDeclarationsContextExtractor(
                declarationsProvider = declarationsProvider
            )
        ),
        scorers = emptyList(),
        pickers = listOf(allContextPicker()),

        workspaceProvider = workspaceProvider,
        documentProvider = documentProvider,
        configuration = configuration.commonStrategyConfiguration,
        cache = cache
    )

/**
 * Strategy to collect contexts from declarations of Java items imported in the current file.
 */
fun <Path, Document> legacyJavaImportedDeclarationsStrategy(
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    textSearchProviderRegex: TextSearchProvider.Regex<Path>,
    fileSearch: FileSearchProvider<Path>,
    declarationsProvider: JavaDeclarationsProvider<Path>,
    packageProvider: PackageProvider<Path> = RegexJavaPackageProvider(documentProvider),
    importsProvider: ImportsProvider<Path> = RegexJavaImportsProvider(documentProvider, languageProvider),
    packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60000),
    preScoreLimit: Int,
    softTimeout: Duration,
    configuration: JavaImportedDeclarationsStrategyConfiguration
): LegacyContextCollectionStrategy<Path> = LegacyContextCollectionStrategyDelegate(
    name = "ImportedDeclarations",
    description = "Java declarations from files containing imported items",
    strategy = {
        javaImportedDeclarationsStrategy(
            languageProvider, fs, workspaceProvider, documentProvider,
            textSearchProviderPlain, textSearchProviderRegex, fileSearch,
            declarationsProvider, packageProvider, importsProvider, packageCache, configuration,
        )
    },
    preScoreLimit, softTimeout
)
