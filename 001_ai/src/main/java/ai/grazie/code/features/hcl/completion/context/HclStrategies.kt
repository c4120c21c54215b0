/*
 * Sets up HCL completion for one local directory root using JVM-backed document, language and
 * read-only file system providers. Each workspace provider built here covers only that root, and
 * its traversal filter comes from the top-level dot-ignore rules found under the same root. The
 * strategy list and the completion task are built separately, so no provider instance is shared
 * between them.
 */
package ai.grazie.code.features.hcl.completion.context

import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.completion.tasks.hcl.HclAiOneLineCompletionTask
import ai.grazie.code.features.hcl.completion.HclDirectoryVariablesAndLocalsStrategyConfiguration
import ai.grazie.code.features.hcl.completion.legacyHclDirectoryVariablesAndLocalsStrategy
import ai.grazie.code.features.hcl.completion.providers.HclVariablesProvider
import ai.grazie.code.features.hcl.completion.providers.RegexHclVariablesProvider
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.jvm.JVMWorkspaceProvider
import ai.grazie.code.files.model.ignore.createTopLevelDotIgnoreFilter
import ai.grazie.code.files.model.ignore.toTraversalFilter
import ai.grazie.code.files.model.search.scan.ScanTextSearchProvider
import ai.solromex.rag.base.files.JVMFileSystemProvider
import java.nio.file.Path
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

/**
 * Returns a single strategy with a 300 ms soft timeout, leaving the variables provider and
 * preScoreLimit at their defaults.
 */
suspend fun hclContextCollectionStrategies(root: Path): List<LegacyContextCollectionStrategy<Path>> = listOf(
    legacyHclDirectoryVariablesAndLocalsStrategy(root, softTimeout = 300.milliseconds)
)

/**
 * Named like the type it returns, so callers can build a task from just the root as if calling a
 * constructor.
 */
suspend fun HclAiOneLineCompletionTask(root: Path): HclAiOneLineCompletionTask<Path, Path> {
    // The ignore filter is computed from the same root set, so traversal skips paths that root's
    // top-level ignore rules exclude.
    val workspaceProvider = JVMWorkspaceProvider(
        roots = setOf(root),
        filter = createTopLevelDotIgnoreFilter(setOf(root), JVMFileSystemProvider.ReadOnly)
            .toTraversalFilter()
    )

    return HclAiOneLineCompletionTask(
        documentProvider = JVMDocumentProvider,
        workspaceProvider = workspaceProvider,
        fs = JVMFileSystemProvider.ReadOnly
    )
}

/**
 * Fills in JVM-specific providers, then delegates to the fully parameterised overload of the same
 * name.
 */
@Suppress("UnusedPrivateProperty")
suspend fun legacyHclDirectoryVariablesAndLocalsStrategy(
    root: Path,
    variablesProvider: HclVariablesProvider<Path> = RegexHclVariablesProvider(
        documentProvider = JVMDocumentProvider
    ),
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration
): LegacyContextCollectionStrategy<Path> {
    val fileSystemProvider = JVMFileSystemProvider.ReadOnly

    val workspaceProvider = JVMWorkspaceProvider(
        roots = setOf(root),
        filter = createTopLevelDotIgnoreFilter(setOf(root), JVMFileSystemProvider.ReadOnly)
            .toTraversalFilter()
    )

    // Plain search scans files through the filtered workspace, so its results obey the same ignore
    // rules as traversal.
    val textSearchProvider = ScanTextSearchProvider.Plain(
        fileSystemProvider = fileSystemProvider,
        workspaceProvider = workspaceProvider,
    )

    // A fresh default configuration is created on every call, and softTimeout and preScoreLimit
    // are passed through unchanged.
    return legacyHclDirectoryVariablesAndLocalsStrategy(
        languageProvider = JVMLanguageProvider,
        fs = fileSystemProvider,
        workspaceProvider = workspaceProvider,
        documentProvider = JVMDocumentProvider,
        textSearchProviderPlain = textSearchProvider,
        variablesProvider = variablesProvider,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
        configuration = HclDirectoryVariablesAndLocalsStrategyConfiguration(),
    )
}
