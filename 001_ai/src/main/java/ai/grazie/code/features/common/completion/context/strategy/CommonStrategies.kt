/*
 * Builds the named context-collection strategies for completion, each but the empty "File" one a
 * ContextCollectionStrategy wrapped in LegacyContextCollectionStrategyDelegate and built lazily on
 * first use. In each, a PathCollector picks candidate files (the directory listing, path distance,
 * recent files, or recent and nearby files together), an extractor turns each path into whole-file
 * or snippet contexts, scorers attach a metric, and pickers keep and order what is handed on.
 * Settings for the IoU and snippet strategies come from the configurations map under the
 * strategy's name, with defaults when the entry is missing or of another type. Both snippet
 * strategies share snippetStrategy and differ only in the tokenizer given to the Jaccard scorer:
 * regex words or encoder tokens.
 */
package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.activity.model.EditorActivityProvider
import ai.grazie.code.features.common.completion.context.CodeSnippetKey
import ai.grazie.code.features.common.completion.context.CodeSnippetRangeKey
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.common.completion.context.FileContentKey
import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.extractor.FromPathContextExtractor
import ai.grazie.code.features.common.completion.context.extractor.FullFileExtractor
import ai.grazie.code.features.common.completion.context.path.AggregatedPathCollector
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.common.completion.context.path.ListDirectoryFilesCollector
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.features.common.completion.context.path.PathDistancePathCollector
import ai.grazie.code.features.common.completion.context.path.paths
import ai.grazie.code.features.common.completion.context.picker.MetricFilteringSortingPicker
import ai.grazie.code.features.common.completion.context.picker.allContextPicker
import ai.grazie.code.features.common.completion.context.scorer.ContextScorer
import ai.grazie.code.features.common.completion.context.scorer.FileLinesIOUContextScorer
import ai.grazie.code.features.common.completion.context.scorer.FileLinesIOUKey
import ai.grazie.code.features.common.completion.context.scorer.FileTFIDFContextScorer
import ai.grazie.code.features.common.completion.context.scorer.SnippetJaccardKey
import ai.grazie.code.features.common.completion.context.scorer.TFIDFKey
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.TextRange
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.lineRanges
import ai.grazie.code.files.model.textByPath
import ai.grazie.model.nlp.encoder.TextEncoder
import ai.grazie.code.files.model.DocumentProvider
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.take
import kotlin.time.Duration

/** Top-N and threshold of the IoU strategy. */
data class IntersectionOverUnionStrategyConfiguration(val iouThreshold: Double = 0.0, val postSortLimit: Int? = null)

/**
 * Snippets of [snippetLines] lines every [snippetStep] lines; the query is the last [queryLines]
 * lines before the caret; at most [limit] snippets are kept.
 */
data class FullLineRagStrategyConfiguration(
    val snippetLines: Int = 10,
    val snippetStep: Int = 5,
    val queryLines: Int = 10,
    val limit: Int = 10,
)

/** The entry under [name] when it is a [T], else [default]. */
private inline fun <reified T> configuration(configurations: Map<String, Any?>, name: String, default: T): T =
    configurations[name] as? T ?: default

/**
 * The current file alone: no context at all.
 */
fun <Path> legacyFileStrategy(configurations: Map<String, Any?> = emptyMap()): LegacyContextCollectionStrategy<Path> =
    object : LegacyContextCollectionStrategy<Path> {
        // The name callers pick this strategy by, in the same form as the names of the other
        // factories here.
        override val name: String = "File"
        // Text for people reading the list of strategies; nothing in the code reads it.
        override val description: String = "Only the current file, no context"

        // Emits nothing for any path or caret, so contexts(path, caret) of this strategy is a flow
        // that completes with no items.
        override suspend fun FlowCollector<CollectedContext<Path>>.emitContexts(path: Path, caret: Int) {}
    }

/** Only the paths whose files are of [languages]. */
private fun <Path> PathCollector<Path>.ofLanguages(
    languages: LanguageSet,
    languageProvider: LanguageProvider<Path>,
): PathCollector<Path> = object : PathCollector<Path> {
    // Passes on the wrapped collector's paths for the same origin and offset, in the same order,
    // dropping each path whose language is null or not in languages.
    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
        // this@ofLanguages names the wrapped collector, since plain this here is the FlowCollector
        // receiver that the filtered paths are emitted into.
        emitAll(
            this@ofLanguages.paths(origin, offset)
                .filter { languageProvider.language(it.path)?.let { lang -> lang in languages } ?: false }
        )
    }
}

/**
 * Whole files of [queriedLanguages] from the directory of the current file, in listing order.
 */
fun <Path, Document> legacyDirectoryStrategy(
    queriedLanguages: LanguageSet,
    languageProvider: LanguageProvider<Path>,
    fileSystem: FileSystemProvider.ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
    configurations: Map<String, Any?> = emptyMap(),
): LegacyContextCollectionStrategy<Path> = LegacyContextCollectionStrategyDelegate(
    name = "Directory",
    description = "Files from the directory of the current file",
    strategy = {
        val directoryPaths = object : PathCollector<Path> {
            // Lists the directory that holds origin; the origin file is listed too, and
            // collectContext drops it later because it drops any candidate whose path equals
            // origin.
            override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
                // A file with no parent, such as one at the root, yields no paths.
                val directory = fileSystem.parent(origin) ?: return
                // Holds the outer collector under a name, so the callback below emits into it
                // explicitly.
                val downstream = this
                // Each listed entry goes into ListDirectoryFilesCollector, and each Path it
                // forwards is wrapped as a ContextPath tagged "Directory" and emitted downstream.
                val files = ListDirectoryFilesCollector(FlowCollector<Path> { downstream.emit(ContextPath(it, "Directory")) }, fileSystem)
                // Sorting by name makes the order independent of how the file system lists the
                // entries; for example b, c, a come out as a, b, c, and that order decides which
                // files fit under preScoreLimit.
                fileSystem.list(directory).sortedBy { fileSystem.name(it) }.forEach { files.emit(it) }
            }
        }
        ContextCollectionStrategy(
            collector = PathContextCollector(directoryPaths.ofLanguages(queriedLanguages, languageProvider), FullFileExtractor(documentProvider)),
            pickers = listOf(allContextPicker()),
            workspaceProvider = workspaceProvider,
            documentProvider = documentProvider,
        )
    },
    preScoreLimit = preScoreLimit,
    softTimeout = softTimeout,
)

/**
 * Whole files of [queriedLanguages], nearest to the current file first.
 */
fun <Path, Document> legacyPathDistanceStrategy(
    queriedLanguages: LanguageSet,
    languageProvider: LanguageProvider<Path>,
    fileSystem: FileSystemProvider.ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
    configurations: Map<String, Any?> = emptyMap(),
): LegacyContextCollectionStrategy<Path> = LegacyContextCollectionStrategyDelegate(
    name = "PathDistance",
    description = "Files nearest to the current file by path",
    strategy = {
        ContextCollectionStrategy(
            collector = PathContextCollector(
                PathDistancePathCollector(queriedLanguages, languageProvider, fileSystem, workspaceProvider),
                FullFileExtractor(documentProvider),
            ),
            pickers = listOf(allContextPicker()),
            workspaceProvider = workspaceProvider,
            documentProvider = documentProvider,
        )
    },
    preScoreLimit = preScoreLimit,
    softTimeout = softTimeout,
)

/**
 * Whole nearby files of [queriedLanguages] by descending line IoU with the current file; the
 * configuration "IntersectionOverUnion" sets threshold and limit.
 */
fun <Path, Document> legacyIntersectionOverUnionStrategy(
    queriedLanguages: LanguageSet,
    languageProvider: LanguageProvider<Path>,
    fileSystem: FileSystemProvider.ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
    configurations: Map<String, Any?> = emptyMap(),
): LegacyContextCollectionStrategy<Path> = LegacyContextCollectionStrategyDelegate(
    name = "IntersectionOverUnion",
    description = "Nearby files by line intersection over union with the current file",
    strategy = {
        val configuration = configuration(configurations, "IntersectionOverUnion", IntersectionOverUnionStrategyConfiguration())
        ContextCollectionStrategy(
            collector = PathContextCollector(
                PathDistancePathCollector(queriedLanguages, languageProvider, fileSystem, workspaceProvider),
                FullFileExtractor(documentProvider),
            ),
            scorers = listOf(FileLinesIOUContextScorer(documentProvider)),
            pickers = listOf(
                MetricFilteringSortingPicker(
                    metricKey = FileLinesIOUKey,
                    threshold = configuration.iouThreshold,
                    postSortLimit = configuration.postSortLimit,
                )
            ),
            workspaceProvider = workspaceProvider,
            documentProvider = documentProvider,
        )
    },
    preScoreLimit = preScoreLimit,
    softTimeout = softTimeout,
)

/**
 * Whole files by descending TF-IDF similarity with the current file, among the [maxIndexSize]
 * nearest files of [queriedLanguages].
 */
fun <Path, Document> legacyTFIDFStrategy(
    maxIndexSize: Int,
    queriedLanguages: LanguageSet,
    languageProvider: LanguageProvider<Path>,
    fileSystem: FileSystemProvider.ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
    configurations: Map<String, Any?> = emptyMap(),
): LegacyContextCollectionStrategy<Path> = LegacyContextCollectionStrategyDelegate(
    name = "TFIDF",
    description = "Nearby files by TF-IDF similarity with the current file",
    strategy = {
        ContextCollectionStrategy(
            collector = PathContextCollector(
                PathDistancePathCollector(
                    queriedLanguages, languageProvider, fileSystem, workspaceProvider,
                    PathCollector.Configuration(limit = maxIndexSize),
                ),
                FullFileExtractor(documentProvider),
            ),
            scorers = listOf(FileTFIDFContextScorer(documentProvider)),
            pickers = listOf(MetricFilteringSortingPicker(metricKey = TFIDFKey)),
            workspaceProvider = workspaceProvider,
            documentProvider = documentProvider,
        )
    },
    preScoreLimit = preScoreLimit,
    softTimeout = softTimeout,
)

/** The [limit] files of [languages] opened most recently, tagged "RecentFiles". */
private fun <Path> recentFilesPathCollector(
    editorActivityProvider: EditorActivityProvider<Path>,
    languages: LanguageSet,
    languageProvider: LanguageProvider<Path>,
    limit: Int,
): PathCollector<Path> = object : PathCollector<Path> {
    // Paths come in the order recentFiles gives them for origin; origin itself and files not of
    // languages are dropped first.
    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
        // take runs after the filter, so limit counts kept files only; with limit 2 and recent
        // files [origin, x of another language, y, z], the result is y and z, each tagged
        // "RecentFiles".
        emitAll(
            editorActivityProvider.recentFiles(origin)
                .filter { it != origin && languageProvider.language(it)?.let { lang -> lang in languages } ?: false }
                .take(limit)
                .map { ContextPath(it, "RecentFiles") }
        )
    }
}

/**
 * Snippets of the [recentFilesLimit] recently opened files of [queriedLanguages] that share the
 * most words with the lines before the caret.
 */
fun <Path, Document> legacyRecentFilesSnippetsStrategy(
    recentFilesLimit: Int,
    queriedLanguages: LanguageSet,
    languageProvider: LanguageProvider<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    editorActivityProvider: EditorActivityProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    fileSystem: FileSystemProvider.ReadOnly<Path>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
    configurations: Map<String, Any?> = emptyMap(),
): LegacyContextCollectionStrategy<Path> = LegacyContextCollectionStrategyDelegate(
    name = "RecentFilesSnippets",
    description = "Snippets of recently opened files most alike the lines before the caret",
    strategy = {
        val configuration = configuration(configurations, "RecentFilesSnippets", FullLineRagStrategyConfiguration())
        snippetStrategy(
            recentFilesPathCollector(editorActivityProvider, queriedLanguages, languageProvider, recentFilesLimit),
            workspaceProvider, documentProvider, configuration,
        ) { text -> Regex("\\w+").findAll(text).map { it.value }.toSet() }
    },
    preScoreLimit = preScoreLimit,
    softTimeout = softTimeout,
)

/**
 * Snippets of recently opened and nearby files of [queriedLanguages] that share the most tokens of
 * [encoder] with the lines before the caret.
 */
fun <Path, Document> legacyFullLineRagStrategy(
    queriedLanguages: LanguageSet,
    languageProvider: LanguageProvider<Path>,
    fileSystem: FileSystemProvider.ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    editorActivityProvider: EditorActivityProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    encoder: TextEncoder,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
    configurations: Map<String, Any?> = emptyMap(),
): LegacyContextCollectionStrategy<Path> = LegacyContextCollectionStrategyDelegate(
    name = "FullLineRag",
    description = "Snippets of recent and nearby files most alike the lines before the caret by tokens",
    strategy = {
        fullLineRagStrategy(
            AggregatedPathCollector(
                listOf(
                    recentFilesPathCollector(editorActivityProvider, queriedLanguages, languageProvider, Int.MAX_VALUE),
                    PathDistancePathCollector(queriedLanguages, languageProvider, fileSystem, workspaceProvider),
                )
            ),
            workspaceProvider,
            documentProvider,
            encoder,
            configuration(configurations, "FullLineRag", FullLineRagStrategyConfiguration()),
        )
    },
    preScoreLimit = preScoreLimit,
    softTimeout = softTimeout,
)

/**
 * Snippets of the files of [pathCollector] by descending share of [encoder] tokens with the lines
 * before the caret.
 */
fun <Path> fullLineRagStrategy(
    pathCollector: PathCollector<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    encoder: TextEncoder,
    configuration: FullLineRagStrategyConfiguration,
): ContextCollectionStrategy<Path> =
    snippetStrategy(pathCollector, workspaceProvider, documentProvider, configuration) { encoder.encode(it).toSet() }

/**
 * The pipeline shared by both snippet strategies: SnippetExtractor cuts each collected file into
 * overlapping windows, SnippetJaccardScorer scores every window against the lines before the
 * caret, and the picker keyed on SnippetJaccardKey gets postSortLimit = configuration.limit. The
 * same tokens function is applied to the query and to every snippet, so the two sets hold
 * comparable items.
 */
private fun <Path> snippetStrategy(
    pathCollector: PathCollector<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    configuration: FullLineRagStrategyConfiguration,
    tokens: (String) -> Set<Any>,
): ContextCollectionStrategy<Path> = ContextCollectionStrategy(
    collector = PathContextCollector(pathCollector, SnippetExtractor(documentProvider, configuration)),
    scorers = listOf(SnippetJaccardScorer(documentProvider, configuration.queryLines, tokens)),
    pickers = listOf(MetricFilteringSortingPicker(metricKey = SnippetJaccardKey, postSortLimit = configuration.limit)),
    workspaceProvider = workspaceProvider,
    documentProvider = documentProvider,
)

/**
 * Windows of [FullLineRagStrategyConfiguration.snippetLines] lines, one every
 * [FullLineRagStrategyConfiguration.snippetStep] lines, carrying their range and file text.
 */
private class SnippetExtractor<Path>(
    private val documentProvider: DocumentProvider<Path, *>,
    private val configuration: FullLineRagStrategyConfiguration,
) : FromPathContextExtractor<Path> {
    override suspend fun FlowCollector<CollectedContext<Path>>.emitContextsFromPath(path: ContextPath<Path>) {
        // A file whose text cannot be read yields no snippets.
        val text = documentProvider.textByPath(path.path) ?: return
        // Line ranges include their line breaks, so a window runs contiguously from the start of
        // its first line through the break of its last.
        val lines = text.lineRanges(includeLineBreaks = true).toList()
        // Guards the indexing below: with no lines there is no lines[0].
        if (lines.isEmpty()) return
        // Index of the first line of the current window.
        var first = 0
        while (true) {
            // Clamps the window to the last line, e.g. first 15 in a 23-line file gives min(25,
            // 23) - 1 = 22.
            val last = minOf(first + configuration.snippetLines, lines.size) - 1
            // Character range from the start of the first line to the end, break included, of the
            // last line of the window.
            val range = TextRange(lines[first].start, lines[last].endExclusive)
            val snippet = range.substring(text)
            // The snippet is the context's content, which SnippetJaccardScorer tokenizes; the
            // whole file text, the snippet and its range are attached under their keys.
            emit(CollectedContext(path.path, snippet, path.origin, snippetType).apply {
                put(FileContentKey, text)
                put(CodeSnippetKey, snippet)
                put(CodeSnippetRangeKey, range)
            })
            // Stops once a window has reached the last line, so the final lines are covered even
            // when the step does not divide the line count evenly.
            if (last == lines.size - 1) break
            // A step of zero or less is raised to 1, so first always moves forward.
            first += configuration.snippetStep.coerceAtLeast(1)
        }
    }

    // Shared by every snippet that SnippetExtractor emits.
    companion object {
        /**
         * The single ContextType given to every snippet context.
         */
        val snippetType = ContextType("snippet", "Snippet")
    }
}

/**
 * Jaccard similarity of the token sets of a snippet and of the last [queryLines] lines before the
 * caret, stored under [SnippetJaccardKey].
 */
private class SnippetJaccardScorer<Path>(
    private val documentProvider: DocumentProvider<Path, *>,
    private val queryLines: Int,
    private val tokens: (String) -> Set<Any>,
) : ContextScorer<Path> {
    /**
     * Writes a score only on the contexts it is given and returns nothing; the query is built once
     * per call and reused for every context.
     */
    override suspend fun score(origin: Path, offset: Int, contexts: List<CollectedContext<Path>>) {
        // If the origin text cannot be read, no context gets a score.
        val text = documentProvider.textByPath(origin) ?: return
        val query = tokens(text.take(offset).lines().takeLast(queryLines).joinToString("\n"))
        for (context in contexts) {
            // Snippet tokens come from the same tokens function as the query.
            val snippet = tokens(context.content)
            // Union size taken from the merged sets, so a token in both counts once.
            val union = (query + snippet).size
            // Jaccard index: for query {a, b, c} and snippet {b, c, d} the score is 2 / 4 = 0.5;
            // when both sets are empty the score is 0.0, since 0 / 0 would give NaN.
            context.put(SnippetJaccardKey, if (union == 0) 0.0 else query.intersect(snippet).size.toDouble() / union)
        }
    }
}
