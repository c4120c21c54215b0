/*
 * Builds the ordered list of context-collection strategies used by command-line completion by
 * wrapping shared strategy implementations from the common and embark packages with JVM providers.
 * Every wrapper below does the same setup: it puts the root in a one-element set, reads through
 * the read-only file system, and joins a dot-ignore filter with an optional regex exclusion filter
 * into one traversal filter for the workspace provider. Wrappers that need editor activity also
 * build a JVMEditorActivityProvider over the optional mock data directory. Nothing is cached
 * between calls, so each wrapper call builds its own filters and providers.
 */
package ai.grazie.code.features.common.cli.completion.context

import ai.grazie.code.activity.jvm.JVMEditorActivityProvider
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.legacyFileStrategy
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.jvm.JVMWorkspaceProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.filter.toExcludingTraversalFilter
import ai.grazie.code.files.model.ignore.createTopLevelDotIgnoreFilter
import ai.grazie.code.files.model.ignore.toTraversalFilter
import ai.grazie.model.nlp.encoder.TextEncoder
import ai.solromex.rag.base.files.JVMFileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter
import java.nio.file.Path
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

/**
 * Compiled strategies using JVM implementations for providers.
 *
 * @param queriedLanguages the languages that require context
 * @param pathsToIgnore the regex patterns of paths to ignore in the [root]
 * @param encoder the text encoder to use
 * @param root the root path of the workspace
 * */
suspend fun commonContextCollectionStrategies(
    queriedLanguages: LanguageSet,
    pathsToIgnore: Regex? = null,
    root: Path,
    editorActivityMockDataDir: Path? = null,
    configurations: Map<String, Any> = emptyMap(),
    encoder: TextEncoder
): List<LegacyContextCollectionStrategy<Path>> {
    // Seven of the list's entries get this 300 ms budget: every wrapper call below except the
    // full-text Embark one. legacyFileStrategy receives only the configurations and no timeout.
    val softTimeout = 300.milliseconds
    // Two seconds, used only for the full-text Embark strategy.
    val extendedSoftTimeout = 2.seconds

    // listOfNotNull keeps the listed order and drops null entries, so the two Embark wrappers,
    // whose return type is nullable, can make the list shorter. The literal 20 is maxIndexSize for
    // TF-IDF and recentFilesLimit for recent files. No call passes preScoreLimit, so each one gets
    // the default Int.MAX_VALUE.
    return listOfNotNull(
        legacyFileStrategy(configurations),
        legacyDirectoryStrategy(queriedLanguages, pathsToIgnore, root, configurations, softTimeout = softTimeout),
        legacyPathDistanceStrategy(queriedLanguages, pathsToIgnore, root, configurations, softTimeout = softTimeout),
        legacyIntersectionOverUnionStrategy(queriedLanguages, pathsToIgnore, root, configurations, softTimeout = softTimeout),
        legacyTFIDFStrategy(20, queriedLanguages, pathsToIgnore, root, configurations, softTimeout = softTimeout),
        legacyRecentFilesSnippetsStrategy(20, queriedLanguages, pathsToIgnore, root, editorActivityMockDataDir, configurations, softTimeout = softTimeout),
        legacyFullLineRagStrategy(queriedLanguages, pathsToIgnore, root, editorActivityMockDataDir, encoder, configurations, softTimeout = softTimeout),
        legacyEmbarkByCurrentSnippetTextStrategy(pathsToIgnore, root, configurations, softTimeout = softTimeout),
        // Full text search gets the extended timeout
        legacyEmbarkByCurrentFullTextStrategy(pathsToIgnore, root, configurations, softTimeout = extendedSoftTimeout),
    )
}

/**
 * Wraps the shared directory strategy. Unlike the other wrappers, pathsToIgnore defaults to null
 * here, and the workspace provider is built with an empty root set while the filters are still
 * scoped to root.
 */
suspend fun legacyDirectoryStrategy(
    queriedLanguages: LanguageSet,
    pathsToIgnore: Regex? = null,
    root: Path,
    configurations: Map<String, Any> = emptyMap(),
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> {
    // The single-root set scopes both the dot-ignore filter and the regex exclusion filter.
    val roots = setOf(root)
    val fileSystem = JVMFileSystemProvider.ReadOnly
    // The dot-ignore filter is created from the roots through the read-only file system, then
    // turned into a TraversalFilter so it can be combined with the regex filter.
    val dotIgnoreFilter = createTopLevelDotIgnoreFilter(roots, fileSystem).toTraversalFilter()
    // When pathsToIgnore is null, TraversalFilter.any() stands in, so the combined filter behaves
    // as the dot-ignore filter alone. When a regex is given, it becomes an excluding filter over
    // the same roots.
    val regexFilter = pathsToIgnore?.toExcludingTraversalFilter(roots) ?: TraversalFilter.any()
    // The provider receives the conjunction of both filters, so a path must pass the ignore rules
    // and must not match the regex.
    val workspaceProvider = JVMWorkspaceProvider(
        roots = emptySet(),
        filter = dotIgnoreFilter.and(regexFilter)
    )
    // Both providers are referenced as Kotlin objects rather than constructed, so every wrapper
    // shares the same instances.
    val languageProvider = JVMLanguageProvider
    val documentProvider = JVMDocumentProvider

    // The call is fully qualified because this wrapper has the same name as the shared
    // implementation. The qualifier makes the call reach that implementation instead of resolving
    // back to this package's function.
    return ai.grazie.code.features.common.completion.context.strategy.legacyDirectoryStrategy(
        queriedLanguages = queriedLanguages,
        languageProvider = languageProvider,
        fileSystem = fileSystem,
        workspaceProvider = workspaceProvider,
        documentProvider = documentProvider,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
        configurations = configurations
    )
}

/**
 * Builds the same filtered, read-only setup as the directory wrapper, with the workspace provider
 * rooted at root, and forwards it to the shared path-distance strategy. The result is non-null.
 */
suspend fun legacyPathDistanceStrategy(
    queriedLanguages: LanguageSet,
    pathsToIgnore: Regex?,
    root: Path,
    configurations: Map<String, Any> = emptyMap(),
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> {
    val roots = setOf(root)
    val fileSystem = JVMFileSystemProvider.ReadOnly
    val dotIgnoreFilter = createTopLevelDotIgnoreFilter(roots, fileSystem).toTraversalFilter()
    val regexFilter = pathsToIgnore?.toExcludingTraversalFilter(roots) ?: TraversalFilter.any()
    val workspaceProvider = JVMWorkspaceProvider(
        roots = setOf(root),
        filter = dotIgnoreFilter.and(regexFilter)
    )
    val languageProvider = JVMLanguageProvider
    val documentProvider = JVMDocumentProvider

    return ai.grazie.code.features.common.completion.context.strategy.legacyPathDistanceStrategy(
        queriedLanguages = queriedLanguages,
        languageProvider = languageProvider,
        fileSystem = fileSystem,
        workspaceProvider = workspaceProvider,
        documentProvider = documentProvider,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
        configurations = configurations
    )
}

/**
 * Builds the shared intersection-over-union strategy on the same filtered workspace over root. All
 * arguments except the filters and providers are forwarded unchanged.
 */
suspend fun legacyIntersectionOverUnionStrategy(
    queriedLanguages: LanguageSet,
    pathsToIgnore: Regex?,
    root: Path,
    configurations: Map<String, Any> = emptyMap(),
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> {
    val roots = setOf(root)
    val fileSystem = JVMFileSystemProvider.ReadOnly
    val dotIgnoreFilter = createTopLevelDotIgnoreFilter(roots, fileSystem).toTraversalFilter()
    val regexFilter = pathsToIgnore?.toExcludingTraversalFilter(roots) ?: TraversalFilter.any()
    val workspaceProvider = JVMWorkspaceProvider(
        roots = setOf(root),
        filter = dotIgnoreFilter.and(regexFilter)
    )
    val languageProvider = JVMLanguageProvider
    val documentProvider = JVMDocumentProvider

    return ai.grazie.code.features.common.completion.context.strategy.legacyIntersectionOverUnionStrategy(
        queriedLanguages = queriedLanguages,
        languageProvider = languageProvider,
        fileSystem = fileSystem,
        workspaceProvider = workspaceProvider,
        documentProvider = documentProvider,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
        configurations = configurations
    )
}

/**
 * Forwards maxIndexSize unchanged to the shared TF-IDF strategy, which
 * commonContextCollectionStrategies calls with 20. The workspace, language and document setup
 * matches the other wrappers.
 */
suspend fun legacyTFIDFStrategy(
    maxIndexSize: Int,
    queriedLanguages: LanguageSet,
    pathsToIgnore: Regex?,
    root: Path,
    configurations: Map<String, Any> = emptyMap(),
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> {
    val roots = setOf(root)
    val fileSystem = JVMFileSystemProvider.ReadOnly
    val dotIgnoreFilter = createTopLevelDotIgnoreFilter(roots, fileSystem).toTraversalFilter()
    val regexFilter = pathsToIgnore?.toExcludingTraversalFilter(roots) ?: TraversalFilter.any()
    val workspaceProvider = JVMWorkspaceProvider(
        roots = setOf(root),
        filter = dotIgnoreFilter.and(regexFilter)
    )
    val languageProvider = JVMLanguageProvider
    val documentProvider = JVMDocumentProvider

    return ai.grazie.code.features.common.completion.context.strategy.legacyTFIDFStrategy(
        maxIndexSize = maxIndexSize,
        queriedLanguages = queriedLanguages,
        languageProvider = languageProvider,
        fileSystem = fileSystem,
        workspaceProvider = workspaceProvider,
        documentProvider = documentProvider,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
        configurations = configurations
    )
}

/**
 * Adds editor activity to the usual filtered workspace before delegating to the shared
 * recent-files snippets strategy. recentFilesLimit is forwarded as given, and the list builder
 * passes 20.
 */
suspend fun legacyRecentFilesSnippetsStrategy(
    recentFilesLimit: Int,
    queriedLanguages: LanguageSet,
    pathsToIgnore: Regex?,
    root: Path,
    editorActivityMockDataDir: Path? = null,
    configurations: Map<String, Any> = emptyMap(),
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> {
    val roots = setOf(root)
    val fileSystem = JVMFileSystemProvider.ReadOnly
    val dotIgnoreFilter = createTopLevelDotIgnoreFilter(roots, fileSystem).toTraversalFilter()
    val regexFilter = pathsToIgnore?.toExcludingTraversalFilter(roots) ?: TraversalFilter.any()
    val workspaceProvider = JVMWorkspaceProvider(
        roots = setOf(root),
        filter = dotIgnoreFilter.and(regexFilter)
    )
    // The optional mock data directory goes straight into the provider constructor; null is passed
    // through unchanged.
    val editorActivityProvider = JVMEditorActivityProvider(editorActivityMockDataDir)
    val languageProvider = JVMLanguageProvider
    val documentProvider = JVMDocumentProvider

    return ai.grazie.code.features.common.completion.context.strategy.legacyRecentFilesSnippetsStrategy(
        recentFilesLimit = recentFilesLimit,
        queriedLanguages = queriedLanguages,
        languageProvider = languageProvider,
        workspaceProvider = workspaceProvider,
        editorActivityProvider = editorActivityProvider,
        documentProvider = documentProvider,
        fileSystem = fileSystem,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
        configurations = configurations
    )
}

/**
 * Delegates to the shared full-line RAG strategy with an editor activity provider built like the
 * recent-files one and with the caller's encoder. Neither is checked or transformed here.
 */
suspend fun legacyFullLineRagStrategy(
    queriedLanguages: LanguageSet,
    pathsToIgnore: Regex?,
    root: Path,
    editorActivityMockDataDir: Path? = null,
    encoder: TextEncoder,
    configurations: Map<String, Any> = emptyMap(),
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> {
    val roots = setOf(root)
    val fileSystem = JVMFileSystemProvider.ReadOnly
    val dotIgnoreFilter = createTopLevelDotIgnoreFilter(roots, fileSystem).toTraversalFilter()
    val regexFilter = pathsToIgnore?.toExcludingTraversalFilter(roots) ?: TraversalFilter.any()
    val workspaceProvider = JVMWorkspaceProvider(
        roots = setOf(root),
        filter = dotIgnoreFilter.and(regexFilter)
    )
    // Built exactly as in the recent-files wrapper, from the same optional mock directory.
    val editorActivityProvider = JVMEditorActivityProvider(editorActivityMockDataDir)
    val languageProvider = JVMLanguageProvider
    val documentProvider = JVMDocumentProvider

    return ai.grazie.code.features.common.completion.context.strategy.legacyFullLineRagStrategy(
        queriedLanguages = queriedLanguages,
        languageProvider = languageProvider,
        fileSystem = fileSystem,
        workspaceProvider = workspaceProvider,
        editorActivityProvider = editorActivityProvider,
        documentProvider = documentProvider,
        encoder = encoder,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
        configurations = configurations
    )
}

/**
 * The shared Embark snippet-text strategy takes no language set, language provider or file system,
 * so here the file system only feeds the dot-ignore filter. The nullable result is returned as is,
 * and a null result is dropped by listOfNotNull in the list builder.
 */
suspend fun legacyEmbarkByCurrentSnippetTextStrategy(
    pathsToIgnore: Regex?,
    root: Path,
    configurations: Map<String, Any> = emptyMap(),
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path>? {
    val roots = setOf(root)
    val fileSystem = JVMFileSystemProvider.ReadOnly
    val dotIgnoreFilter = createTopLevelDotIgnoreFilter(roots, fileSystem).toTraversalFilter()
    val regexFilter = pathsToIgnore?.toExcludingTraversalFilter(roots) ?: TraversalFilter.any()
    val workspaceProvider = JVMWorkspaceProvider(
        roots = setOf(root),
        filter = dotIgnoreFilter.and(regexFilter)
    )
    val documentProvider = JVMDocumentProvider

    // The call is qualified with the embark package, not the common one, so it reaches the Embark
    // implementation of the same name.
    return ai.grazie.code.features.embark.context.strategy.legacyEmbarkByCurrentSnippetTextStrategy(
        workspaceProvider = workspaceProvider,
        documentProvider = documentProvider,
        configurations = configurations,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
    )
}

/**
 * Matches the snippet-text wrapper step for step but delegates to the full-text Embark strategy.
 * The list builder gives this strategy the two-second timeout instead of 300 ms, and its nullable
 * result can likewise be dropped.
 */
suspend fun legacyEmbarkByCurrentFullTextStrategy(
    pathsToIgnore: Regex?,
    root: Path,
    configurations: Map<String, Any> = emptyMap(),
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path>? {
    val roots = setOf(root)
    val fileSystem = JVMFileSystemProvider.ReadOnly
    val dotIgnoreFilter = createTopLevelDotIgnoreFilter(roots, fileSystem).toTraversalFilter()
    val regexFilter = pathsToIgnore?.toExcludingTraversalFilter(roots) ?: TraversalFilter.any()
    val workspaceProvider = JVMWorkspaceProvider(
        roots = setOf(root),
        filter = dotIgnoreFilter.and(regexFilter)
    )
    val documentProvider = JVMDocumentProvider

    // The package qualifier keeps this call from resolving to the wrapper itself.
    return ai.grazie.code.features.embark.context.strategy.legacyEmbarkByCurrentFullTextStrategy(
        workspaceProvider = workspaceProvider,
        documentProvider = documentProvider,
        configurations = configurations,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
    )
}
