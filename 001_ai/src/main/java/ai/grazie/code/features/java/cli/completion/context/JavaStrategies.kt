/*
 * Builds the Java completion context setup for a local project rooted at one Path.
 * javaContextCollectionStrategies fills one package cache from the root and an optional package
 * index. It then hands that same cache, one syntax node provider and shared limits to five builder
 * functions and returns their strategies as a list. Each builder wires its own read-only file
 * system provider, filtered workspace, scan-based text and file search, and regex package provider
 * into the same-named overload from the strategy package. Builders that need them also get a PSI
 * declarations provider, a regex text search and an imports provider. JavaAiOneLineCompletionTask
 * separately wires a one-line completion task over the root.
 */
package ai.grazie.code.features.java.cli.completion.context

import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.completion.tasks.java.JavaAiOneLineCompletionTask
import ai.grazie.code.features.java.completion.context.providers.PsiJavaDeclarationsProvider
import ai.grazie.code.features.java.completion.context.providers.RegexJavaImportsProvider
import ai.grazie.code.features.java.completion.context.providers.RegexJavaPackageProvider
import ai.grazie.code.features.java.completion.context.strategy.JavaImportedDeclarationsStrategyConfiguration
import ai.grazie.code.features.java.completion.context.strategy.JavaIouFileAndPackageAndImportedDeclarationsStrategyConfiguration
import ai.grazie.code.features.java.completion.context.strategy.JavaPackageAndImportedDeclarationsStrategyConfiguration
import ai.grazie.code.features.java.completion.context.strategy.JavaPackageDeclarationsStrategyConfiguration
import ai.grazie.code.features.java.completion.context.strategy.JavaPackageDistanceStrategyConfiguration
import ai.grazie.code.features.java.completion.context.strategy.legacyJavaImportedDeclarationsStrategy
import ai.grazie.code.features.java.completion.context.strategy.legacyJavaIouFileAndPackageAndImportedDeclarationsStrategy
import ai.grazie.code.features.java.completion.context.strategy.legacyJavaPackageAndImportedDeclarationsStrategy
import ai.grazie.code.features.java.completion.context.strategy.legacyJavaPackageDeclarationsStrategy
import ai.grazie.code.features.java.completion.context.strategy.legacyJavaPackageDistanceStrategy
import ai.grazie.code.features.jvm.completion.JVMPackageIndexBuilder
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.jvm.JVMWorkspaceProvider
import ai.grazie.code.files.model.filter.toExcludingTraversalFilter
import ai.grazie.code.files.model.ignore.createTopLevelDotIgnoreFilter
import ai.grazie.code.files.model.ignore.toTraversalFilter
import ai.grazie.code.files.model.search.scan.ScanFileSearchProvider
import ai.grazie.code.files.model.search.scan.ScanTextSearchProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.grazie.utils.cache.Caching
import ai.grazie.utils.cache.SuspendableCache
import ai.solromex.rag.base.files.JVMFileSystemProvider
import java.nio.file.Path
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

/**
 * Exclusion pattern applied by every strategy builder in this file through
 * toExcludingTraversalFilter. JavaAiOneLineCompletionTask does not apply it.
 */
public val javaPathsToIgnore: Regex = Regex("build")

/**
 * Builds the five strategies in a fixed order. All of them share one populated package cache, the
 * caller's syntaxNodeProvider and the same soft timeout, and preScoreLimit is left at its default
 * Int.MAX_VALUE for each. Each strategy gets its own workspace and search providers, so nothing
 * else is shared between them.
 */
public suspend fun javaContextCollectionStrategies(
    root: Path,
    packageIndexPath: Path?,
    syntaxNodeProvider: SyntaxNodeProvider<Path>
): List<LegacyContextCollectionStrategy<Path>> {
    // Used only by the three import-aware strategies below, through their configuration objects.
    // The distance and package-declarations strategies take no search-everywhere settings.
    val searchEverywhereLimit = 50
    val searchEverywhereTimeout = 1.seconds

    // Preloaded package cache
    val packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable<String, List<Path>>(100_000)
    // Populated once, before any strategy is built, and the same cache object is passed to all
    // five, so they read one shared package index instead of each building its own. populate is an
    // extension supplied by JVMPackageIndexBuilder, which is why it runs inside with.
    with(JVMPackageIndexBuilder) { packageCache.populate(root, packageIndexPath) }

    // One soft timeout of 300 ms applies to every strategy. searchEverywhereTimeout (1 s) is a
    // separate limit that appears only in the import-aware configurations.
    val softTimeout = 300.milliseconds
    val javaPackageDistanceStrategy = legacyJavaPackageDistanceStrategy(
        root = root,
        packageCache = packageCache,
        softTimeout = softTimeout
    )
    val javaPackageDeclarationsStrategy = legacyJavaPackageDeclarationsStrategy(
        root = root,
        syntaxNodeProvider = syntaxNodeProvider,
        packageCache = packageCache,
        softTimeout = softTimeout
    )
    val javaImportedDeclarationsStrategy = legacyJavaImportedDeclarationsStrategy(
        root = root,
        syntaxNodeProvider = syntaxNodeProvider,
        searchEverywhereLimit = searchEverywhereLimit,
        searchEverywhereTimeout = searchEverywhereTimeout,
        packageCache = packageCache,
        softTimeout = softTimeout
    )
    val javaPackageAndImportedDeclarationsStrategy = legacyJavaPackageAndImportedDeclarationsStrategy(
        root = root,
        syntaxNodeProvider = syntaxNodeProvider,
        searchEverywhereLimit = searchEverywhereLimit,
        searchEverywhereTimeout = searchEverywhereTimeout,
        packageCache = packageCache,
        softTimeout = softTimeout
    )
    val javaIouFileAndPackageAndImportedDeclarationsStrategy =
        legacyJavaIouFileAndPackageAndImportedDeclarationsStrategy(
            root = root,
            syntaxNodeProvider = syntaxNodeProvider,
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout,
            packageCache = packageCache,
            softTimeout = softTimeout
        )
    // List order matches the build order above. Each builder is awaited in turn, so total setup
    // time is the cache population plus all five builds in sequence.
    return listOf(
        javaPackageDistanceStrategy,
        javaPackageDeclarationsStrategy,
        javaImportedDeclarationsStrategy,
        javaPackageAndImportedDeclarationsStrategy,
        javaIouFileAndPackageAndImportedDeclarationsStrategy
    )
}

/**
 * Factory with the same name as the task type. It takes just the root, builds a workspace filtered
 * only by the top-level dot-ignore filter (javaPathsToIgnore is not applied here), and returns the
 * task over the read-only file system.
 */
public suspend fun JavaAiOneLineCompletionTask(root: Path): JavaAiOneLineCompletionTask<Path, Path> {
    val roots = setOf(root)
    val filter = createTopLevelDotIgnoreFilter(roots, JVMFileSystemProvider.ReadOnly).toTraversalFilter()
    val workspaceProvider = JVMWorkspaceProvider(roots, filter)

    // Resolves to the imported JavaAiOneLineCompletionTask with these named arguments, not back to
    // this function, whose only parameter is root.
    return JavaAiOneLineCompletionTask(
        documentProvider = JVMDocumentProvider,
        workspaceProvider = workspaceProvider,
        fs = JVMFileSystemProvider.ReadOnly
    )
}

/**
 * Path-based wrapper that builds the providers for the package-distance strategy. It is the only
 * builder here with no declarations provider and no syntaxNodeProvider parameter. preScoreLimit
 * defaults to Int.MAX_VALUE and is forwarded unchanged.
 */
public suspend fun legacyJavaPackageDistanceStrategy(
    root: Path,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration
): LegacyContextCollectionStrategy<Path> {
    // The ReadOnly provider is used for the dot-ignore filter, the workspace searches and the
    // strategy itself, so every file access these builders set up goes through one read-only file
    // system object.
    val fileSystemProvider = JVMFileSystemProvider.ReadOnly

    // Workspace
    val roots = setOf(root)
    val dotIgnoreFilter = createTopLevelDotIgnoreFilter(roots, fileSystemProvider).toTraversalFilter()
    // Exclusion built from javaPathsToIgnore, scoped to the same roots as the dot-ignore filter.
    val regexFilter = javaPathsToIgnore.toExcludingTraversalFilter(roots)
    // Both filters are joined with and, so the workspace applies the dot-ignore rules and the
    // regex exclusion together. The search providers below see files only through this workspace.
    val workspaceProvider = JVMWorkspaceProvider(roots, dotIgnoreFilter.and(regexFilter))

    val textSearchProviderPlain = ScanTextSearchProvider.Plain(
        fileSystemProvider = fileSystemProvider,
        workspaceProvider = workspaceProvider
    )

    // File search scans the filtered workspace directly; no index is built here beyond the shared
    // package cache.
    val fileSearchProvider = ScanFileSearchProvider(
        fileSystemProvider = fileSystemProvider,
        workspaceProvider = workspaceProvider
    )

    // Configuration
    val configuration = JavaPackageDistanceStrategyConfiguration()

    // Calls the strategy-package overload, chosen by its named parameters such as
    // languageProvider; this is not a recursive call.
    return legacyJavaPackageDistanceStrategy(
        languageProvider = JVMLanguageProvider,
        fs = fileSystemProvider,
        documentProvider = JVMDocumentProvider,
        textSearchProviderPlain = textSearchProviderPlain,
        workspaceProvider = workspaceProvider,
        fileSearch = fileSearchProvider,
        packageProvider = RegexJavaPackageProvider(JVMDocumentProvider),
        packageCache = packageCache,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
        configuration = configuration
    )
}

/**
 * Same workspace and search setup as the distance builder, plus a PsiJavaDeclarationsProvider
 * driven by the caller's syntaxNodeProvider. Everything is forwarded to the package-declarations
 * strategy with a default configuration.
 */
public suspend fun legacyJavaPackageDeclarationsStrategy(
    root: Path,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration
): LegacyContextCollectionStrategy<Path> {
    val fileSystemProvider = JVMFileSystemProvider.ReadOnly

    // Workspace
    val roots = setOf(root)
    val dotIgnoreFilter = createTopLevelDotIgnoreFilter(roots, fileSystemProvider).toTraversalFilter()
    val regexFilter = javaPathsToIgnore.toExcludingTraversalFilter(roots)
    // Same dot-ignore plus regex workspace as in every other strategy builder, built anew for this
    // strategy.
    val workspaceProvider = JVMWorkspaceProvider(roots, dotIgnoreFilter.and(regexFilter))

    val textSearchProviderPlain = ScanTextSearchProvider.Plain(
        fileSystemProvider = fileSystemProvider,
        workspaceProvider = workspaceProvider
    )

    val fileSearchProvider = ScanFileSearchProvider(
        fileSystemProvider = fileSystemProvider,
        workspaceProvider = workspaceProvider
    )

    // Declarations provider
    val declarationsProvider = PsiJavaDeclarationsProvider(
        documentProvider = JVMDocumentProvider,
        syntaxNodeProvider = syntaxNodeProvider
    )

    // Configuration
    val configuration = JavaPackageDeclarationsStrategyConfiguration()

    // Like the other builders, this delegates to the strategy-package overload. The
    // RegexJavaPackageProvider is created fresh for this strategy rather than shared.
    return legacyJavaPackageDeclarationsStrategy(
        languageProvider = JVMLanguageProvider,
        fs = fileSystemProvider,
        textSearchProviderPlain = textSearchProviderPlain,
        workspaceProvider = workspaceProvider,
        fileSearch = fileSearchProvider,
        documentProvider = JVMDocumentProvider,
        declarationsProvider = declarationsProvider,
        packageProvider = RegexJavaPackageProvider(JVMDocumentProvider),
        packageCache = packageCache,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
        configuration = configuration
    )
}

/**
 * Import-aware builder. Beyond the package-declarations setup it adds a regex text search and a
 * RegexJavaImportsProvider. It passes searchEverywhereLimit and searchEverywhereTimeout through
 * its configuration instead of as direct arguments.
 */
public suspend fun legacyJavaImportedDeclarationsStrategy(
    root: Path,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
    searchEverywhereLimit: Int,
    searchEverywhereTimeout: Duration,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration
): LegacyContextCollectionStrategy<Path> {
    val fileSystemProvider = JVMFileSystemProvider.ReadOnly

    // Workspace
    val roots = setOf(root)
    val dotIgnoreFilter = createTopLevelDotIgnoreFilter(roots, fileSystemProvider).toTraversalFilter()
    val regexFilter = javaPathsToIgnore.toExcludingTraversalFilter(roots)
    // setOf(root) builds a set equal to roots, so the workspace covers the same single root the
    // filters were created for.
    val workspaceProvider = JVMWorkspaceProvider(setOf(root), dotIgnoreFilter.and(regexFilter))

    val textSearchProviderPlain = ScanTextSearchProvider.Plain(
        fileSystemProvider = fileSystemProvider,
        workspaceProvider = workspaceProvider
    )
    // Only the import-aware builders create this second, regex-based search over the same
    // workspace, alongside the plain one.
    val textSearchProviderRegex = ScanTextSearchProvider.Regex(
        fileSystemProvider = fileSystemProvider,
        workspaceProvider = workspaceProvider
    )

    val fileSearchProvider = ScanFileSearchProvider(
        fileSystemProvider = fileSystemProvider,
        workspaceProvider = workspaceProvider
    )

    // Declarations provider
    val declarationsProvider = PsiJavaDeclarationsProvider(
        documentProvider = JVMDocumentProvider,
        syntaxNodeProvider = syntaxNodeProvider
    )

    // Configuration
    val configuration = JavaImportedDeclarationsStrategyConfiguration(
        searchEverywhereLimit = searchEverywhereLimit,
        searchEverywhereTimeout = searchEverywhereTimeout
    )

    // The imports provider is given both the document and language providers, unlike the package
    // provider, which gets only the document provider.
    return legacyJavaImportedDeclarationsStrategy(
        languageProvider = JVMLanguageProvider,
        fs = fileSystemProvider,
        workspaceProvider = workspaceProvider,
        documentProvider = JVMDocumentProvider,
        textSearchProviderPlain = textSearchProviderPlain,
        textSearchProviderRegex = textSearchProviderRegex,
        fileSearch = fileSearchProvider,
        declarationsProvider = declarationsProvider,
        packageProvider = RegexJavaPackageProvider(JVMDocumentProvider),
        importsProvider = RegexJavaImportsProvider(JVMDocumentProvider, JVMLanguageProvider),
        packageCache = packageCache,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
        configuration = configuration,
    )
}

/**
 * Builds providers identical to the imported-declarations builder; only the configuration type and
 * the overload called differ. Changes to workspace or filter setup must therefore be repeated in
 * each builder.
 */
public suspend fun legacyJavaPackageAndImportedDeclarationsStrategy(
    root: Path,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
    searchEverywhereLimit: Int,
    searchEverywhereTimeout: Duration,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration
): LegacyContextCollectionStrategy<Path> {
    val fileSystemProvider = JVMFileSystemProvider.ReadOnly

    // Workspace
    val roots = setOf(root)
    val dotIgnoreFilter = createTopLevelDotIgnoreFilter(roots, fileSystemProvider).toTraversalFilter()
    val regexFilter = javaPathsToIgnore.toExcludingTraversalFilter(roots)
    val workspaceProvider = JVMWorkspaceProvider(setOf(root), dotIgnoreFilter.and(regexFilter))

    val textSearchProviderPlain = ScanTextSearchProvider.Plain(
        fileSystemProvider = fileSystemProvider,
        workspaceProvider = workspaceProvider
    )
    val textSearchProviderRegex = ScanTextSearchProvider.Regex(
        fileSystemProvider = fileSystemProvider,
        workspaceProvider = workspaceProvider
    )

    val fileSearchProvider = ScanFileSearchProvider(
        fileSystemProvider = fileSystemProvider,
        workspaceProvider = workspaceProvider
    )

    // Declarations provider
    val declarationsProvider = PsiJavaDeclarationsProvider(
        documentProvider = JVMDocumentProvider,
        syntaxNodeProvider = syntaxNodeProvider
    )

    // Configuration
    val configuration = JavaPackageAndImportedDeclarationsStrategyConfiguration(
        searchEverywhereLimit = searchEverywhereLimit,
        searchEverywhereTimeout = searchEverywhereTimeout
    )

    // Delegates with the same provider set as the imported-declarations builder, differing only in
    // the configuration object passed.
    return legacyJavaPackageAndImportedDeclarationsStrategy(
        languageProvider = JVMLanguageProvider,
        fs = fileSystemProvider,
        documentProvider = JVMDocumentProvider,
        textSearchProviderPlain = textSearchProviderPlain,
        textSearchProviderRegex = textSearchProviderRegex,
        workspaceProvider = workspaceProvider,
        fileSearch = fileSearchProvider,
        declarationsProvider = declarationsProvider,
        packageProvider = RegexJavaPackageProvider(JVMDocumentProvider),
        importsProvider = RegexJavaImportsProvider(JVMDocumentProvider, JVMLanguageProvider),
        packageCache = packageCache,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
        configuration = configuration,
    )
}

/**
 * Same wiring again as the two builders above, ending in the Iou
 * file-and-package-and-imported-declarations overload with its own configuration type.
 */
public suspend fun legacyJavaIouFileAndPackageAndImportedDeclarationsStrategy(
    root: Path,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
    searchEverywhereLimit: Int,
    searchEverywhereTimeout: Duration,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration
): LegacyContextCollectionStrategy<Path> {
    val fileSystemProvider = JVMFileSystemProvider.ReadOnly

    // Workspace
    val roots = setOf(root)
    val dotIgnoreFilter = createTopLevelDotIgnoreFilter(roots, fileSystemProvider).toTraversalFilter()
    val regexFilter = javaPathsToIgnore.toExcludingTraversalFilter(roots)
    val workspaceProvider = JVMWorkspaceProvider(setOf(root), dotIgnoreFilter.and(regexFilter))

    val textSearchProviderPlain = ScanTextSearchProvider.Plain(
        fileSystemProvider = fileSystemProvider,
        workspaceProvider = workspaceProvider
    )
    val textSearchProviderRegex = ScanTextSearchProvider.Regex(
        fileSystemProvider = fileSystemProvider,
        workspaceProvider = workspaceProvider
    )

    val fileSearchProvider = ScanFileSearchProvider(
        fileSystemProvider = fileSystemProvider,
        workspaceProvider = workspaceProvider
    )

    // Declarations provider
    val declarationsProvider = PsiJavaDeclarationsProvider(
        documentProvider = JVMDocumentProvider,
        syntaxNodeProvider = syntaxNodeProvider
    )

    // Configuration
    val configuration = JavaIouFileAndPackageAndImportedDeclarationsStrategyConfiguration(
        searchEverywhereLimit = searchEverywhereLimit,
        searchEverywhereTimeout = searchEverywhereTimeout
    )

    // searchEverywhereLimit and searchEverywhereTimeout reach this strategy only inside
    // configuration. packageCache, preScoreLimit and softTimeout are forwarded as they came in.
    return legacyJavaIouFileAndPackageAndImportedDeclarationsStrategy(
        languageProvider = JVMLanguageProvider,
        fs = fileSystemProvider,
        documentProvider = JVMDocumentProvider,
        textSearchProviderPlain = textSearchProviderPlain,
        textSearchProviderRegex = textSearchProviderRegex,
        workspaceProvider = workspaceProvider,
        fileSearch = fileSearchProvider,
        declarationsProvider = declarationsProvider,
        packageProvider = RegexJavaPackageProvider(JVMDocumentProvider),
        importsProvider = RegexJavaImportsProvider(JVMDocumentProvider, JVMLanguageProvider),
        packageCache = packageCache,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
        configuration = configuration,
    )
}
