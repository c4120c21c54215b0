/*
 * Assembles context collection strategies that gather context through EmbArk. A path collector
 * picks the paths. An EmbarkContextExtractor then receives each path, together with the configured
 * EmbarkQuery, a search query provider and the document provider. The all-context picker is then
 * applied to what is extracted. Both public shortcuts use CurrentPathCollector and differ only in
 * how the search query text is built. The shortcuts pass no cache, so each one gets a fresh
 * CurrentFileCache. Every strategy has no triggers and a default Configuration.
 */
package ai.grazie.code.features.embark.context.strategy

import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.extractor.FromPathContextExtractor
import ai.grazie.code.features.common.completion.context.path.CurrentPathCollector
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.features.common.completion.context.picker.allContextPicker
import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy.Cache
import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy.Configuration
import ai.grazie.code.features.common.completion.context.strategy.CurrentFileCache
import ai.grazie.code.features.embark.context.extractor.EmbarkContextExtractor
import ai.grazie.code.features.embark.context.extractor.EmbarkSearchQueryByFullTextProvider
import ai.grazie.code.features.embark.context.extractor.EmbarkSearchQueryBySnippetProvider
import ai.grazie.code.features.embark.context.extractor.EmbarkSearchQueryProvider
import ai.grazie.code.files.model.WorkspaceProvider
import ai.solromex.rag.base.files.DocumentProvider

/**
 * The same document provider goes to both the extractor and the strategy, so query text and
 * strategy documents come from one source. The customSoftTimeout of the configuration is not read
 * here.
 */
fun <Path> embarkStrategy(
    configuration: EmbArkStrategyConfiguration<Path>,
    pathCollector: PathCollector<Path>,
    searchQueryProvider: EmbarkSearchQueryProvider<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    cache: Cache<Path> = CurrentFileCache(),
) = ContextCollectionStrategy(
    collector = PathContextCollector(
        pathCollector = pathCollector,
        contextExtractor = EmbarkContextExtractor(
            embarkQuery = configuration.query,
            searchQueryProvider = searchQueryProvider,
            documentProvider = documentProvider,
        ),
    ),
    triggers = emptyList(),
    pickers = listOf(allContextPicker()),
    workspaceProvider = workspaceProvider,
    documentProvider = documentProvider,
    cache = cache,
    configuration = Configuration(),
)

/**
 * The query is the trailing lines before the path offset, using the default chunk size of 8 lines,
 * so a path without an offset yields no query.
 */
fun <Path> embarkByCurrentSnippetTextStrategy(
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    configuration: EmbArkStrategyConfiguration<Path>,
) = embarkStrategy(
    configuration = configuration,
    pathCollector = CurrentPathCollector(),
    searchQueryProvider = EmbarkSearchQueryBySnippetProvider(documentProvider = documentProvider),
    workspaceProvider = workspaceProvider,
    documentProvider = documentProvider,
)

/**
 * Same wiring as the snippet variant, but the query text comes from
 * EmbarkSearchQueryByFullTextProvider.
 */
fun <Path> embarkByCurrentFullTextStrategy(
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    configuration: EmbArkStrategyConfiguration<Path>,
) = embarkStrategy(
    configuration = configuration,
    pathCollector = CurrentPathCollector(),
    searchQueryProvider = EmbarkSearchQueryByFullTextProvider(documentProvider = documentProvider),
    workspaceProvider = workspaceProvider,
    documentProvider = documentProvider,
)
