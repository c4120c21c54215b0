/*
 * Builds a legacy context collection strategy for one project root, with a workspace snapshot and
 * an all-references repo map that are computed lazily on first use. Both are built by blocking on
 * coroutines. The repo map reads the snapshot, so the first access to the repo map builds both.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.jetbrains.code.features.repomap.RepoMap
import ai.jetbrains.code.features.repomap.cli.WorkspaceSnapshot
import ai.jetbrains.code.features.repomap.cli.buildWorkspaceSnapshot
import ai.jetbrains.code.features.repomap.cli.completion.context.strategy.legacySimilarPlacesByRepomapStrategy
import ai.jetbrains.code.features.repomap.cli.references.buildRepoMapOnAllReferences
import ai.solromex.rag.base.files.JVMFileSystemProvider
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import kotlinx.coroutines.runBlocking
import java.nio.file.Path
import kotlin.time.Duration

fun legacySimilarPlacesByRepomapOnAllReferencesStrategy(
    root: Path,
    pathsToIgnore: Regex?,
    configurations: Map<String, Any> = emptyMap(),
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> {
    // The snapshot is built at most once, on first access, and skips paths matched by
    // pathsToIgnore when it is not null. runBlocking holds the calling thread until the build
    // finishes.
    val snapshot: WorkspaceSnapshot by lazy {
        runBlocking {
            buildWorkspaceSnapshot(
                projectPath = root,
                pathsToIgnore = pathsToIgnore
            )
        }
    }
    val repoMapOnAllReferences: RepoMap<Path, SyntaxNode> by lazy {
        runBlocking {
            val repoMapOnAllReferences = buildRepoMapOnAllReferences(snapshot, this)
            // freeze() runs before the map is returned, so the lazy value is never handed out
            // before freezing.
            repoMapOnAllReferences.freeze()
            repoMapOnAllReferences
        }
    }

    // The lambdas defer both lazy builds until the strategy invokes them, so creating the strategy
    // does no workspace work by itself.
    return legacySimilarPlacesByRepomapStrategy(
        fs = JVMFileSystemProvider.ReadOnly,
        getWorkspaceProvider = { snapshot.workspaceProvider },
        getRepoMap = { repoMapOnAllReferences },
        documentProvider = JVMDocumentProvider,
        configurations = configurations,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
    )
}
