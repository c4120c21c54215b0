package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.extractor.FullFileExtractor
import ai.grazie.code.features.common.completion.context.path.PathDistancePathCollector
import ai.grazie.code.features.common.completion.context.picker.MetricFilteringSortingPicker
import ai.grazie.code.features.common.completion.context.scorer.FileTFIDFContextScorer
import ai.grazie.code.features.common.completion.context.scorer.TFIDFKey
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.WorkspaceProvider
import ai.solromex.rag.base.files.FileSystemProvider

/**
 * Creates a context collection strategy using TF-IDF scoring.
 *
 * This strategy first collects files based on path distance, then scores them using the TF-IDF metric,
 * which measures the importance of terms in documents. Files are filtered by a minimum TF-IDF threshold
 * and limited to a maximum number.
 *
 * @param Path The type representing file paths.
 * @param Document The type representing documents.
 * @param queriedLanguages Set of programming languages to search for context.
 * @param languageProvider Provider for determining language from file paths.
 * @param fs File system provider for reading files.
 * @param workspaceProvider Provider for workspace-related operations and file iteration.
 * @param documentProvider Provider for converting file paths to Document objects.
 * @param configuration Configuration for the TF-IDF strategy.
 * @param cache Cache for storing and retrieving context data.
 * @return A configured [ContextCollectionStrategy] instance.
 */
public fun <Path, Document> tfidfStrategy(
    queriedLanguages: LanguageSet,
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    configuration: TFIDFStrategyConfiguration,
    cache: ContextCollectionStrategy.Cache<Path> = CurrentLineCache(documentProvider)
): ContextCollectionStrategy<Path> where Document : Any? {
    // The same documentProvider feeds the extractor, the TF-IDF scorer and the strategy, so all
    // stages read one view of each file. Only candidates scoring at least tfidfThreshold survive,
    // and at most preSortLimit of them are kept. The collector's candidates come from
    // PathDistancePathCollector, so a file the path collector drops never reaches scoring. With
    // one scorer and one picker, TFIDFKey is the only metric the picker filters and sorts on; a
    // picker keyed to another metric would find no score here.
    return ContextCollectionStrategy(
        collector = PathContextCollector(
            pathCollector = PathDistancePathCollector(
                queriedLanguages, languageProvider, fs, workspaceProvider, configuration.pathCollectorConfiguration
            ),
            contextExtractor = FullFileExtractor(documentProvider = documentProvider)
        ),
        scorers = listOf(FileTFIDFContextScorer(documentProvider = documentProvider)),
        pickers = listOf(
            MetricFilteringSortingPicker(
                metricKey = TFIDFKey,
                threshold = configuration.tfidfThreshold,
                preSortLimit = configuration.preSortLimit
            )
        ),
        workspaceProvider = workspaceProvider,
        documentProvider = documentProvider,
        configuration = configuration.commonStrategyConfiguration,
        cache = cache
    )
}
