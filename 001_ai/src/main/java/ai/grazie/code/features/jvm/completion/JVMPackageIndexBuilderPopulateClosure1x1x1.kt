/*
 * Runs as a coroutine block that resolves each string against a base path and stores the resulting
 * path list in a suspendable cache under the given key.
 */
package ai.grazie.code.features.jvm.completion

import ai.grazie.utils.cache.SuspendableCache
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope

internal class JVMPackageIndexBuilderPopulateClosure1x1x1(val cache: SuspendableCache<String, List<Path>>, val key: String, val value: List<String>, val resolvePathsFrom: Path) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // The strings keep their order, and an empty list caches an empty path list.
        val paths = value.map { this.resolvePathsFrom.resolve(it) }
        cache.put(key, paths)
    }
    
}
