/*
 * When invoked as a suspend function over a coroutine scope, it only calls freeze on the held repo
 * map.
 */
package ai.grazie.code.features.cli

import ai.jetbrains.code.features.repomap.RepoMap
import kotlinx.coroutines.CoroutineScope
import java.nio.file.Path

internal class RepoMapCommandRunRepoMapClosure1x1x1x1(
    private val repoMap: RepoMap<Path, *>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        repoMap.freeze()
    }
}
