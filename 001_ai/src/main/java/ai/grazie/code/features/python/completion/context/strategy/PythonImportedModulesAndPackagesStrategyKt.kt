package ai.grazie.code.features.python.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.extractor.FullFileExtractor
import ai.grazie.code.features.common.completion.context.picker.MetricFilteringSortingPicker
import ai.grazie.code.features.common.completion.context.scorer.FileLinesIOUContextScorer
import ai.grazie.code.features.common.completion.context.scorer.FileLinesIOUKey
import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.CurrentLineCache
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategyDelegate
import ai.grazie.code.features.python.completion.context.PythonImportsResolver
import ai.grazie.code.features.python.completion.context.path.PythonImportsPathCollector
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.utils.cache.Caching
import ai.grazie.utils.cache.SuspendableCache
import ai.solromex.rag.base.files.DocumentProvider
import ai.solromex.rag.base.files.FileSystemProvider
import kotlin.time.Duration

/**
 * Creates a strategy for Python that collects the full contents of the files
 * of the modules and packages imported by the current file.
 *
 * The imports are resolved into paths by a [PythonImportsPathCollector],
 * the files are read with a [FullFileExtractor], scored with a
 * [FileLinesIOUContextScorer] and picked by [FileLinesIOUKey].
 *
 * @param [Path] The type of the path used by the collectors.
 * @param [Document] The type of the document used by the collectors.
 * @param languageProvider A [LanguageProvider] implementation.
 * @param fs A [FileSystemProvider] implementation.
 * @param documentProvider A [DocumentProvider] implementation.
 * @param workspaceProvider A [WorkspaceProvider] implementation.
 * @param fileSearchAPI A [FileSearchProvider] that allows searching files in
 *    the workspace.
 * @param importsProvider A [ImportsProvider] implementation.
 * @param searchCache A cache of the paths resolved for imported names.
 * @param configuration A [PythonImportedModulesAndPackagesStrategyConfiguration]
 *    with the path collector and common strategy settings.
 * @param cache A [ContextCollectionStrategy.Cache] implementation that will be
 *    used to cache the results of the collection.
 */
fun <Path : Any, Document : Any> pythonImportedModulesAndPackagesStrategy(
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearchAPI: FileSearchProvider<Path>,
    importsProvider: ImportsProvider<Path>,
    searchCache: SuspendableCache<ImportedQualifiedName, List<Path>> = Caching.suspendable(500, 60000),
    configuration: PythonImportedModulesAndPackagesStrategyConfiguration,
    cache: ContextCollectionStrategy.Cache<Path> = CurrentLineCache(documentProvider)
): ContextCollectionStrategy<Path> =
    ContextCollectionStrategy(
        PathContextCollector(
            pathCollector = PythonImportsPathCollector(
                importsProvider,
                PythonImportsResolver(
                    fs,
                    workspaceProvider,
                    fileSearchAPI,
                    languageProvider,
                    searchCache,
                    with(configuration.pathCollectorConfiguration) {
                        PythonImportsResolver.Configuration(searchEverywhereLimit, searchEverywhereTimeout, fileSizeLimit, concurrency)
                    }
                ),
                languageProvider,
                configuration.pathCollectorConfiguration
            ),
            contextExtractor = FullFileExtractor(documentProvider)
        ),
        scorers = listOf(
            FileLinesIOUContextScorer(documentProvider)
        ),
        pickers = listOf(
            MetricFilteringSortingPicker(FileLinesIOUKey)
        ),
        workspaceProvider = workspaceProvider,
        documentProvider = documentProvider,
        configuration = configuration.commonStrategyConfiguration,
        cache = cache
    )

/**
 * @see [pythonImportedModulesAndPackagesStrategy]
 */
fun <Path : Any, Document : Any> legacyPythonImportedModulesAndPackagesStrategy(
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearchAPI: FileSearchProvider<Path>,
    importsProvider: ImportsProvider<Path>,
    searchCache: SuspendableCache<ImportedQualifiedName, List<Path>> = Caching.suspendable(500, 60000),
    preScoreLimit: Int,
    softTimeout: Duration,
    configuration: PythonImportedModulesAndPackagesStrategyConfiguration,
): LegacyContextCollectionStrategy<Path> = LegacyContextCollectionStrategyDelegate(
    name = "ImportedModulesAndPackages",
    description = "Python files from the imported modules and packages",
    strategy = {
        pythonImportedModulesAndPackagesStrategy(
            languageProvider = languageProvider,
            fs = fs,
            documentProvider = documentProvider,
            workspaceProvider = workspaceProvider,
            fileSearchAPI = fileSearchAPI,
            importsProvider = importsProvider,
            searchCache = searchCache,
            configuration = configuration
        )
    },
    preScoreLimit,
    softTimeout
)
