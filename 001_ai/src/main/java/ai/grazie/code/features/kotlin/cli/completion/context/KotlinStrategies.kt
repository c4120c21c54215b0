/*
 * Builds the Kotlin code-completion pieces for a single project root on the local file system: the
 * list of context-collection strategies and the one-line and multi-line completion tasks. Each
 * root-based builder wraps the root in a one-element set, makes a JVMWorkspaceProvider filtered by
 * the top-level dot-ignore rules, and passes it with the JVM document, language and read-only file
 * system providers into a lower-level builder with the same name. The strategy builders also
 * exclude paths matched by kotlinPathsToIgnore. kotlinContextCollectionStrategies fills one
 * package cache and hands it, with the same limits and timeouts, to five strategy builders.
 */
package ai.grazie.code.features.kotlin.cli.completion.context

import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.completion.tasks.kotlin.KotlinAiMultiLineCompletionTask
import ai.grazie.code.features.completion.tasks.kotlin.KotlinAiOneLineCompletionTask
import ai.grazie.code.features.jvm.completion.JVMPackageIndexBuilder
import ai.grazie.code.features.kotlin.completion.context.providers.PsiKotlinDeclarationsProvider
import ai.grazie.code.features.kotlin.completion.context.providers.RegexKotlinImportsProvider
import ai.grazie.code.features.kotlin.completion.context.providers.RegexKotlinPackageProvider
import ai.grazie.code.features.kotlin.completion.context.strategy.KotlinImportedDeclarationsStrategyConfiguration
import ai.grazie.code.features.kotlin.completion.context.strategy.legacyKotlinImportedDeclarationsStrategy
import ai.grazie.code.features.kotlin.completion.context.strategy.KotlinIouFileAndPackageAndImportedDeclarationsStrategyConfiguration
import ai.grazie.code.features.kotlin.completion.context.strategy.legacyKotlinIouFileAndPackageAndImportedDeclarationsStrategy
import ai.grazie.code.features.kotlin.completion.context.strategy.KotlinPackageAndImportedDeclarationsStrategyConfiguration
import ai.grazie.code.features.kotlin.completion.context.strategy.legacyKotlinPackageAndImportedDeclarationsStrategy
import ai.grazie.code.features.kotlin.completion.context.strategy.KotlinPackageDeclarationsStrategyConfiguration
import ai.grazie.code.features.kotlin.completion.context.strategy.legacyKotlinPackageDeclarationsStrategy
import ai.grazie.code.features.kotlin.completion.context.strategy.KotlinPackageDistanceStrategyConfiguration
import ai.grazie.code.features.kotlin.completion.context.strategy.legacyKotlinPackageDistanceStrategy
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

// Paths matching this are excluded from the workspace traversal
val kotlinPathsToIgnore = Regex("build")

/**
 * Returns five strategies in a fixed order: package distance, package declarations, imported
 * declarations, package plus imported declarations, and the Iou file plus package plus imported
 * declarations variant. They share one package cache, so the suspending populate step runs once
 * per call instead of once per strategy. No preScoreLimit is passed, so each builder uses its
 * Int.MAX_VALUE default.
 */
suspend fun kotlinContextCollectionStrategies(
    root: Path,
    indexPath: Path?,
    syntaxNodeProvider: SyntaxNodeProvider<Path>
): List<LegacyContextCollectionStrategy<Path>> {
    // This value and the timeout below go unchanged into every strategy's configuration object, so
    // all five use the same limit of 50 and the same 1 second.
    val searchEverywhereLimit = 50
    val searchEverywhereTimeout = 1.seconds
    // The cache is built with 100000 as its size argument and maps String keys to lists of paths.
    // It is shared by reference among all the strategies below, so anything one strategy stores in
    // it is visible to the others.
    val packageCache = Caching.suspendable<String, List<Path>>(100000)
    // populate is reachable only inside JVMPackageIndexBuilder's receiver scope, which is why the
    // call is wrapped in with(). It runs before any strategy is built, so every strategy gets a
    // filled cache. indexPath is passed through as given, including null.
    with(JVMPackageIndexBuilder) { packageCache.populate(root, indexPath) }
    // The 300 ms soft timeout is passed directly to each strategy builder, not through its
    // configuration object.
    val softTimeout = 300.milliseconds

    return listOf(
        legacyKotlinPackageDistanceStrategy(
            root = root,
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout,
            packageCache = packageCache,
            softTimeout = softTimeout,
        ),

        legacyKotlinPackageDeclarationsStrategy(
            root = root,
            syntaxNodeProvider = syntaxNodeProvider,
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout,
            packageCache = packageCache,
            softTimeout = softTimeout,
        ),

        legacyKotlinImportedDeclarationsStrategy(
            root = root,
            syntaxNodeProvider = syntaxNodeProvider,
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout,
            packageCache = packageCache,
            softTimeout = softTimeout,
        ),

        legacyKotlinPackageAndImportedDeclarationsStrategy(
            root = root,
            syntaxNodeProvider = syntaxNodeProvider,
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout,
            packageCache = packageCache,
            softTimeout = softTimeout,
        ),

        legacyKotlinIouFileAndPackageAndImportedDeclarationsStrategy(
            root = root,
            syntaxNodeProvider = syntaxNodeProvider,
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout,
            packageCache = packageCache,
            softTimeout = softTimeout,
        )
    )
}

/**
 * This function has the same name as the class it returns. The inner call with documentProvider,
 * workspaceProvider and fs resolves to the imported type, not to this function, because its
 * parameters differ. Unlike the strategy builders, its workspace filter applies only the
 * dot-ignore rules and does not add the kotlinPathsToIgnore exclusion.
 */
internal suspend fun KotlinAiOneLineCompletionTask(
    root: Path
): KotlinAiOneLineCompletionTask<Path, Path> {
    val roots = setOf(root)
    // The dot-ignore filter is read through the read-only JVM file system over the same single
    // root, then converted into a traversal filter that the workspace provider can use.
    val filter = createTopLevelDotIgnoreFilter(
        roots = roots,
        fileSystemProvider = JVMFileSystemProvider.ReadOnly
    ).toTraversalFilter()

    // The read-only file system provider is used here and for building the filter, so setting up
    // the task reads the workspace but does not write to it.
    return KotlinAiOneLineCompletionTask(
        documentProvider = JVMDocumentProvider,
        workspaceProvider = JVMWorkspaceProvider(
            roots = roots,
            filter = filter
        ),
        fs = JVMFileSystemProvider.ReadOnly
    )
}

/**
 * Mirrors the one-line builder step for step and differs only in the task type it returns. A
 * change to the filter or providers in one builder is not applied to the other unless it is made
 * in both places.
 */
internal suspend fun KotlinAiMultiLineCompletionTask(
    root: Path
): KotlinAiMultiLineCompletionTask<Path, Path> {
    val roots = setOf(root)
    // As in the one-line builder, only the dot-ignore filter is applied, and paths matched by
    // kotlinPathsToIgnore stay visible to this task.
    val filter = createTopLevelDotIgnoreFilter(
        roots = roots,
        fileSystemProvider = JVMFileSystemProvider.ReadOnly
    ).toTraversalFilter()

    return KotlinAiMultiLineCompletionTask(
        documentProvider = JVMDocumentProvider,
        workspaceProvider = JVMWorkspaceProvider(
            roots = roots,
            filter = filter
        ),
        fs = JVMFileSystemProvider.ReadOnly
    )
}

/**
 * Wraps the lower-level builder of the same name from the strategy package. The call below
 * resolves to that overload because of its named parameters, so it is not a recursive call.
 * preScoreLimit defaults to Int.MAX_VALUE, and the list built in kotlinContextCollectionStrategies
 * relies on that default.
 */
suspend fun legacyKotlinPackageDistanceStrategy(
    root: Path,
    searchEverywhereLimit: Int,
    searchEverywhereTimeout: Duration,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration
): LegacyContextCollectionStrategy<Path> {
    val roots = setOf(root)
    // The filter combines two rules with and(), so a path is traversed only when both allow it: it
    // must pass the top-level dot-ignore rules and must not be excluded by the kotlinPathsToIgnore
    // regex relative to the roots.
    val workspaceProvider = JVMWorkspaceProvider(
        roots = roots,
        filter = createTopLevelDotIgnoreFilter(
            roots = roots,
            fileSystemProvider = JVMFileSystemProvider.ReadOnly
        ).toTraversalFilter().and(
            kotlinPathsToIgnore.toExcludingTraversalFilter(roots)
        )
    )

    // The text search and the file search both scan through the same workspaceProvider instance,
    // so they search the same filtered set of files. This strategy gets a package provider but no
    // imports or declarations provider, and only plain text search.
    return legacyKotlinPackageDistanceStrategy(
        languageProvider = JVMLanguageProvider,
        fs = JVMFileSystemProvider.ReadOnly,
        documentProvider = JVMDocumentProvider,
        textSearchProviderPlain = ScanTextSearchProvider.Plain(
            fileSystemProvider = JVMFileSystemProvider.ReadOnly,
            workspaceProvider = workspaceProvider
        ),
        workspaceProvider = workspaceProvider,
        fileSearch = ScanFileSearchProvider(
            fileSystemProvider = JVMFileSystemProvider.ReadOnly,
            workspaceProvider = workspaceProvider
        ),
        packageProvider = RegexKotlinPackageProvider(
            documentProvider = JVMDocumentProvider
        ),
        packageCache = packageCache,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
        configuration = KotlinPackageDistanceStrategyConfiguration(
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout
        )
    )
}

/**
 * Like the package-distance builder, but it also takes a syntaxNodeProvider. That provider goes
 * into PsiKotlinDeclarationsProvider, which reads declarations through the syntax tree, while the
 * package is still found by the regex-based provider.
 */
suspend fun legacyKotlinPackageDeclarationsStrategy(
    root: Path,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
    searchEverywhereLimit: Int,
    searchEverywhereTimeout: Duration,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration
): LegacyContextCollectionStrategy<Path> {
    val roots = setOf(root)
    // Builds the same combined filter as the other strategy builders. It is repeated in each one,
    // so all five must be edited together to keep their traversal the same.
    val workspaceProvider = JVMWorkspaceProvider(
        roots = roots,
        filter = createTopLevelDotIgnoreFilter(
            roots = roots,
            fileSystemProvider = JVMFileSystemProvider.ReadOnly
        ).toTraversalFilter().and(
            kotlinPathsToIgnore.toExcludingTraversalFilter(roots)
        )
    )

    // Only plain text search is supplied here, and no imports provider, so this strategy is built
    // without import parsing.
    return legacyKotlinPackageDeclarationsStrategy(
        languageProvider = JVMLanguageProvider,
        fs = JVMFileSystemProvider.ReadOnly,
        textSearchProviderPlain = ScanTextSearchProvider.Plain(
            fileSystemProvider = JVMFileSystemProvider.ReadOnly,
            workspaceProvider = workspaceProvider
        ),
        workspaceProvider = workspaceProvider,
        fileSearch = ScanFileSearchProvider(
            fileSystemProvider = JVMFileSystemProvider.ReadOnly,
            workspaceProvider = workspaceProvider
        ),
        documentProvider = JVMDocumentProvider,
        packageProvider = RegexKotlinPackageProvider(
            documentProvider = JVMDocumentProvider
        ),
        declarationsProvider = PsiKotlinDeclarationsProvider(
            documentProvider = JVMDocumentProvider,
            syntaxNodeProvider = syntaxNodeProvider
        ),
        packageCache = packageCache,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
        configuration = KotlinPackageDeclarationsStrategyConfiguration(
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout
        )
    )
}

/**
 * First of the three builders that take imports into account. Besides the package and declarations
 * providers, it supplies a regex-based imports provider and a second text search that works by
 * regex.
 */
suspend fun legacyKotlinImportedDeclarationsStrategy(
    root: Path,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
    searchEverywhereLimit: Int,
    searchEverywhereTimeout: Duration,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration
): LegacyContextCollectionStrategy<Path> {
    val roots = setOf(root)

    // Each call creates a new workspace provider. Strategies built by separate calls share the
    // package cache but not the workspace provider.
    val workspaceProvider = JVMWorkspaceProvider(
        roots = roots,
        filter = createTopLevelDotIgnoreFilter(
            roots = roots,
            fileSystemProvider = JVMFileSystemProvider.ReadOnly
        ).toTraversalFilter().and(
            kotlinPathsToIgnore.toExcludingTraversalFilter(roots)
        )
    )

    // The plain and regex text search providers scan the same filtered workspace.
    // RegexKotlinImportsProvider is also given the language provider, which the package provider
    // does not receive.
    return legacyKotlinImportedDeclarationsStrategy(
        languageProvider = JVMLanguageProvider,
        fs = JVMFileSystemProvider.ReadOnly,
        textSearchProviderPlain = ScanTextSearchProvider.Plain(
            fileSystemProvider = JVMFileSystemProvider.ReadOnly,
            workspaceProvider = workspaceProvider
        ),
        textSearchProviderRegex = ScanTextSearchProvider.Regex(
            fileSystemProvider = JVMFileSystemProvider.ReadOnly,
            workspaceProvider = workspaceProvider
        ),
        workspaceProvider = workspaceProvider,
        fileSearch = ScanFileSearchProvider(
            fileSystemProvider = JVMFileSystemProvider.ReadOnly,
            workspaceProvider = workspaceProvider
        ),
        documentProvider = JVMDocumentProvider,
        packageProvider = RegexKotlinPackageProvider(
            documentProvider = JVMDocumentProvider
        ),
        importsProvider = RegexKotlinImportsProvider(
            documentProvider = JVMDocumentProvider,
            languageProvider = JVMLanguageProvider
        ),
        declarationsProvider = PsiKotlinDeclarationsProvider(
            documentProvider = JVMDocumentProvider,
            syntaxNodeProvider = syntaxNodeProvider
        ),
        packageCache = packageCache,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
        configuration = KotlinImportedDeclarationsStrategyConfiguration(
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout
        )
    )
}

/**
 * Takes the same inputs and wires the same providers as the imported-declarations builder. It
 * differs only in the lower-level builder it calls and in its configuration type,
 * KotlinPackageAndImportedDeclarationsStrategyConfiguration.
 */
suspend fun legacyKotlinPackageAndImportedDeclarationsStrategy(
    root: Path,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
    searchEverywhereLimit: Int,
    searchEverywhereTimeout: Duration,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration
): LegacyContextCollectionStrategy<Path> {
    val roots = setOf(root)

    // The same two-part filter as the other strategy builders: dot-ignore rules and the
    // kotlinPathsToIgnore exclusion, both required through and().
    val workspaceProvider = JVMWorkspaceProvider(
        roots = roots,
        filter = createTopLevelDotIgnoreFilter(
            roots = roots,
            fileSystemProvider = JVMFileSystemProvider.ReadOnly
        ).toTraversalFilter().and(
            kotlinPathsToIgnore.toExcludingTraversalFilter(roots)
        )
    )

    // Resolves to the imported builder because of the named parameters. The limit and timeout
    // values go into this strategy's own configuration type, while packageCache, preScoreLimit and
    // softTimeout are passed directly.
    return legacyKotlinPackageAndImportedDeclarationsStrategy(
        languageProvider = JVMLanguageProvider,
        fs = JVMFileSystemProvider.ReadOnly,
        textSearchProviderPlain = ScanTextSearchProvider.Plain(
            fileSystemProvider = JVMFileSystemProvider.ReadOnly,
            workspaceProvider = workspaceProvider
        ),
        textSearchProviderRegex = ScanTextSearchProvider.Regex(
            fileSystemProvider = JVMFileSystemProvider.ReadOnly,
            workspaceProvider = workspaceProvider
        ),
        workspaceProvider = workspaceProvider,
        fileSearch = ScanFileSearchProvider(
            fileSystemProvider = JVMFileSystemProvider.ReadOnly,
            workspaceProvider = workspaceProvider
        ),
        documentProvider = JVMDocumentProvider,
        packageProvider = RegexKotlinPackageProvider(
            documentProvider = JVMDocumentProvider
        ),
        importsProvider = RegexKotlinImportsProvider(
            documentProvider = JVMDocumentProvider,
            languageProvider = JVMLanguageProvider
        ),
        declarationsProvider = PsiKotlinDeclarationsProvider(
            documentProvider = JVMDocumentProvider,
            syntaxNodeProvider = syntaxNodeProvider
        ),
        packageCache = packageCache,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
        configuration = KotlinPackageAndImportedDeclarationsStrategyConfiguration(
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout
        )
    )
}

/**
 * Last of the five builders. It has the same inputs and the same set of providers as the two
 * builders before it, and it calls the imported builder of the same name with the Iou
 * configuration type.
 */
suspend fun legacyKotlinIouFileAndPackageAndImportedDeclarationsStrategy(
    root: Path,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
    searchEverywhereLimit: Int,
    searchEverywhereTimeout: Duration,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration
): LegacyContextCollectionStrategy<Path> {
    val roots = setOf(root)

    // The filter is rebuilt here rather than shared with the other builders, so this strategy gets
    // its own workspace provider over the same single root.
    val workspaceProvider = JVMWorkspaceProvider(
        roots = roots,
        filter = createTopLevelDotIgnoreFilter(
            roots = roots,
            fileSystemProvider = JVMFileSystemProvider.ReadOnly
        ).toTraversalFilter().and(
            kotlinPathsToIgnore.toExcludingTraversalFilter(roots)
        )
    )

    // The argument order differs from the builders above (documentProvider comes before the search
    // providers). That has no effect, because every argument is passed by name.
    return legacyKotlinIouFileAndPackageAndImportedDeclarationsStrategy(
        languageProvider = JVMLanguageProvider,
        fs = JVMFileSystemProvider.ReadOnly,
        documentProvider = JVMDocumentProvider,
        textSearchProviderPlain = ScanTextSearchProvider.Plain(
            fileSystemProvider = JVMFileSystemProvider.ReadOnly,
            workspaceProvider = workspaceProvider
        ),
        textSearchProviderRegex = ScanTextSearchProvider.Regex(
            fileSystemProvider = JVMFileSystemProvider.ReadOnly,
            workspaceProvider = workspaceProvider
        ),
        workspaceProvider = workspaceProvider,
        fileSearch = ScanFileSearchProvider(
            fileSystemProvider = JVMFileSystemProvider.ReadOnly,
            workspaceProvider = workspaceProvider
        ),
        packageProvider = RegexKotlinPackageProvider(
            documentProvider = JVMDocumentProvider
        ),
        importsProvider = RegexKotlinImportsProvider(
            documentProvider = JVMDocumentProvider,
            languageProvider = JVMLanguageProvider
        ),
        declarationsProvider = PsiKotlinDeclarationsProvider(
            documentProvider = JVMDocumentProvider,
            syntaxNodeProvider = syntaxNodeProvider
        ),
        packageCache = packageCache,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
        configuration = KotlinIouFileAndPackageAndImportedDeclarationsStrategyConfiguration(
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout
        )
    )
}
