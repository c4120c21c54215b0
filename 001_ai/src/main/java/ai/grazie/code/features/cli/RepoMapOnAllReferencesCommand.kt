/*
 * Defines the repomap-on-references command, which builds its repo map from every reference in the
 * workspace. The workspace snapshot skips files matching either the Java or the Kotlin ignore
 * pattern. Each pattern is wrapped in its own group before the two are joined with "|". The
 * snapshot then goes to the reference-based builder together with the coroutine scope.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.java.cli.completion.context.javaPathsToIgnore
import ai.grazie.code.features.kotlin.cli.completion.context.kotlinPathsToIgnore
import ai.jetbrains.code.features.repomap.RepoMap
import ai.jetbrains.code.features.repomap.cli.buildWorkspaceSnapshot
import ai.jetbrains.code.features.repomap.cli.references.buildRepoMapOnAllReferences
import kotlinx.coroutines.CoroutineScope
import java.nio.file.Path

class RepoMapOnAllReferencesCommand : RepoMapCommand("repomap-on-references") {
    override suspend fun buildRepoMap(cs: CoroutineScope): RepoMap<Path, *> {
        // Combines the Java and Kotlin ignore patterns into a single alternation
        val pathsToIgnore = Regex(
            listOf(javaPathsToIgnore, kotlinPathsToIgnore).joinToString("|") { "(${it.pattern})" }
        )

        val snapshot = buildWorkspaceSnapshot(project, pathsToIgnore)
        return buildRepoMapOnAllReferences(snapshot, cs)
    }
}
