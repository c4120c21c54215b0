package ai.jetbrains.code.features.repomap.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.features.common.completion.context.picker.allContextPicker
import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.files.model.WorkspaceProvider
import ai.jetbrains.code.features.repomap.RepoMap
import ai.jetbrains.code.features.repomap.completion.context.extractor.SimilarPlaceSnippetByOffsetExtractor
import ai.jetbrains.code.features.repomap.completion.context.path.SimilarPlacesByRepomapPathCollector
import ai.solromex.rag.base.files.DocumentProvider
import ai.solromex.rag.base.files.FileSystemProvider

/**
 * Which similar places are taken, and how many lines around each one the snippet holds.
 */
data class SimilarPlacesByRepomapStrategyConfiguration(
    val pathCollectorConfiguration: PathCollector.Configuration = PathCollector.Configuration(),
    val linesBeforeOffset: Int = SimilarPlaceSnippetByOffsetExtractor.Configuration.DEFAULT_LINES_BEFORE_OFFSET,
    val linesAfterOffset: Int = SimilarPlaceSnippetByOffsetExtractor.Configuration.DEFAULT_LINES_AFTER_OFFSET,
)

/**
 * Snippets around the places the repo map finds similar to the caret, in the order found.
 */
fun <Path : Any, Reference : Any> similarPlacesByRepomapStrategy(
    fs: FileSystemProvider.ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    getRepoMap: () -> RepoMap<Path, Reference>,
    documentProvider: DocumentProvider<Path, *>,
    configuration: SimilarPlacesByRepomapStrategyConfiguration,
): ContextCollectionStrategy<Path> = ContextCollectionStrategy(
    collector = PathContextCollector(
        SimilarPlacesByRepomapPathCollector(fs, getRepoMap, documentProvider, configuration.pathCollectorConfiguration),
        SimilarPlaceSnippetByOffsetExtractor(
            SimilarPlaceSnippetByOffsetExtractor.Configuration(configuration.linesBeforeOffset, configuration.linesAfterOffset),
            documentProvider,
        ),
    ),
    pickers = listOf(allContextPicker()),
    workspaceProvider = workspaceProvider,
    documentProvider = documentProvider,
)
