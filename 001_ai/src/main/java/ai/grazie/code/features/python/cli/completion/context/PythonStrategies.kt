/*
 * Builds Python code-completion tasks and context-collection strategies for one root directory on
 * the local file system. Each builder makes a JVMWorkspaceProvider for that single root, filtered
 * by a top-level dot-ignore filter that is read through the read-only JVM file system provider. It
 * then hands the JVM document, language and file-system objects to generic factories.
 * pythonContextCollectionStrategies sets up the imports strategy and the declarations strategy
 * with the same timeouts and one search cache. Each strategy builder still creates its own
 * workspace provider.
 */
package ai.grazie.code.features.python.cli.completion.context

import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.completion.tasks.python.PythonAiMultiLineCompletionTask
import ai.grazie.code.features.completion.tasks.python.PythonAiOneLineCompletionTask
import ai.grazie.code.features.python.completion.context.providers.PythonDeclarationsProvider
import ai.grazie.code.features.python.completion.context.strategy.PythonImportedModulesAndPackagesDeclarationsStrategyConfiguration
import ai.grazie.code.features.python.completion.context.strategy.PythonImportedModulesAndPackagesStrategyConfiguration
import ai.grazie.code.features.python.completion.context.strategy.legacyPythonImportedModulesAndPackagesDeclarationsStrategy
import ai.grazie.code.features.python.completion.context.strategy.legacyPythonImportedModulesAndPackagesStrategy
import ai.grazie.code.features.python.completion.providers.PsiPythonDeclarationsProvider
import ai.grazie.code.features.python.completion.providers.PsiPythonImportsProvider
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.jvm.JVMWorkspaceProvider
import ai.grazie.code.files.model.ignore.createTopLevelDotIgnoreFilter
import ai.grazie.code.files.model.ignore.toTraversalFilter
import ai.grazie.code.files.model.search.scan.ScanFileSearchProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.grazie.utils.cache.Caching
import ai.grazie.utils.cache.SuspendableCache
import ai.solromex.rag.base.files.JVMFileSystemProvider

import java.nio.file.Path

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Returns exactly two strategies, with the imported-modules strategy first and the declarations
 * strategy second. Both get the same root and syntax node provider. preScoreLimit is left at
 * Int.MAX_VALUE, and the first strategy's concurrency is left at -1.
 */
internal suspend fun pythonContextCollectionStrategies(
	root: Path,
	syntaxNodeProvider: SyntaxNodeProvider<Path>,
): List<LegacyContextCollectionStrategy<Path>>{
	// Becomes searchFileTimeout inside each strategy's configuration object. It is not the same
	// value as the strategy-level softTimeout.
	val searchEverywhereTimeout = 1.toDuration(DurationUnit.SECONDS)
	// Shared between both strategies so imported module lookups are resolved once
	val searchCache: SuspendableCache<ImportedQualifiedName, List<Path>> = Caching.suspendable(10_000)
	// At 300 ms, this soft timeout is shorter than the 1-second file search timeout above.
	val softTimeout = 300.toDuration(DurationUnit.MILLISECONDS)
	// The order of this list is the order in which callers receive the strategies.
	return listOf(
		legacyPythonImportedModulesAndPackagesStrategy(
			root = root,
			syntaxNodeProvider = syntaxNodeProvider,
			searchEverywhereTimeout = searchEverywhereTimeout,
			searchCache = searchCache,
			softTimeout = softTimeout,
		),
		legacyPythonImportedModulesAndPackagesDeclarationsStrategy(
			root = root,
			syntaxNodeProvider = syntaxNodeProvider,
			searchEverywhereTimeout = searchEverywhereTimeout,
			declarationOptions = PythonDeclarationsProvider.DeclarationOptions(),
			searchCache = searchCache,
			softTimeout = softTimeout,
		)
	)
}

/**
 * Inside, the three-argument call resolves to the imported PythonAiOneLineCompletionTask and not
 * back to this function, because this function takes a single Path. The workspace is limited to
 * root and filtered by its top-level dot-ignore rules.
 */
internal suspend fun PythonAiOneLineCompletionTask(root: Path): PythonAiOneLineCompletionTask<Path, Path> =
	PythonAiOneLineCompletionTask(
		JVMDocumentProvider,
		JVMWorkspaceProvider(
			roots = setOf(root),
			filter = createTopLevelDotIgnoreFilter(setOf(root), JVMFileSystemProvider.ReadOnly)
				.toTraversalFilter(),
		),
		JVMFileSystemProvider.ReadOnly
	)

/**
 * Built the same way as the one-line task, including the workspace filter and read-only file
 * system. Only the task type returned differs.
 */
internal suspend fun PythonAiMultiLineCompletionTask(root: Path): PythonAiMultiLineCompletionTask<Path, Path> =
	PythonAiMultiLineCompletionTask(
		JVMDocumentProvider,
		JVMWorkspaceProvider(
			roots = setOf(root),
			filter = createTopLevelDotIgnoreFilter(setOf(root), JVMFileSystemProvider.ReadOnly)
				.toTraversalFilter(),
		),
		JVMFileSystemProvider.ReadOnly
	)

/**
 * Wraps the generic strategy factory for local Path roots. searchEverywhereTimeout and concurrency
 * go into the configuration object, while preScoreLimit and softTimeout are passed straight
 * through. Every call makes a new workspace provider, so only the search cache passed in is shared
 * between calls.
 */
public suspend fun legacyPythonImportedModulesAndPackagesStrategy(
	root: Path,
	syntaxNodeProvider: SyntaxNodeProvider<Path>,
	searchEverywhereTimeout: Duration,
	searchCache: SuspendableCache<ImportedQualifiedName, List<Path>>,
	preScoreLimit: Int = Int.MAX_VALUE,
	softTimeout: Duration,
	concurrency: Int = -1,
): LegacyContextCollectionStrategy<Path> {
	// This one instance goes to both the strategy and the ScanFileSearchProvider, so both work
	// over the same single-root, dot-ignore-filtered workspace.
	val workspaceProvider = JVMWorkspaceProvider(
		roots = setOf(root),
		filter = createTopLevelDotIgnoreFilter(setOf(root), JVMFileSystemProvider.ReadOnly)
			.toTraversalFilter(),
	)
	// The explicit <Path, Path> type arguments and the different argument list select the generic
	// factory rather than this wrapper. The positional order is language, file system, document,
	// workspace, file search and imports provider.
	return legacyPythonImportedModulesAndPackagesStrategy<Path, Path>(
		JVMLanguageProvider,
		JVMFileSystemProvider.ReadOnly,
		JVMDocumentProvider,
		workspaceProvider,
		ScanFileSearchProvider(
			fileSystemProvider = JVMFileSystemProvider.ReadOnly,
			workspaceProvider = workspaceProvider
		),
		PsiPythonImportsProvider(
			JVMDocumentProvider,
			JVMLanguageProvider,
			syntaxNodeProvider
		),
		searchCache = searchCache,
		preScoreLimit = preScoreLimit,
		softTimeout = softTimeout,
		configuration = PythonImportedModulesAndPackagesStrategyConfiguration(
			searchFileTimeout = searchEverywhereTimeout,
			concurrency = concurrency,
		)
	)
}

/**
 * Like the imports-only wrapper, but it takes declarationOptions and has no concurrency parameter.
 * It also adds a PSI-based declarations provider that reuses the given syntax node provider.
 */
public suspend fun legacyPythonImportedModulesAndPackagesDeclarationsStrategy(
	root: Path,
	syntaxNodeProvider: SyntaxNodeProvider<Path>,
	searchEverywhereTimeout: Duration,
	declarationOptions: PythonDeclarationsProvider.DeclarationOptions,
	searchCache: SuspendableCache<ImportedQualifiedName, List<Path>>,
	preScoreLimit: Int = Int.MAX_VALUE,
	softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> {
	val workspaceProvider = JVMWorkspaceProvider(
		roots = setOf(root),
		filter = createTopLevelDotIgnoreFilter(setOf(root), JVMFileSystemProvider.ReadOnly)
			.toTraversalFilter(),
	)
	// The imports and declarations providers both read documents through JVMDocumentProvider and
	// parse with the same syntaxNodeProvider. declarationOptions reaches the strategy only through
	// the configuration object.
	return legacyPythonImportedModulesAndPackagesDeclarationsStrategy<Path, Path>(
		JVMLanguageProvider,
		JVMFileSystemProvider.ReadOnly,
		JVMDocumentProvider,
		workspaceProvider,
		ScanFileSearchProvider(
			fileSystemProvider = JVMFileSystemProvider.ReadOnly,
			workspaceProvider = workspaceProvider
		),
		PsiPythonImportsProvider(
			JVMDocumentProvider,
			JVMLanguageProvider,
			syntaxNodeProvider
		),
		declarationsProvider = PsiPythonDeclarationsProvider(
			JVMDocumentProvider,
			syntaxNodeProvider
		),
		searchCache = searchCache,
		preScoreLimit = preScoreLimit,
		softTimeout = softTimeout,
		configuration = PythonImportedModulesAndPackagesDeclarationsStrategyConfiguration(
			searchFileTimeout = searchEverywhereTimeout,
			declarationOptions = declarationOptions,
		)
	)
}
