package ai.jetbrains.code.features.repomap.cli.imports

import ai.grazie.utils.cache.SuspendableCache
import java.nio.file.Path

/**
 * A suspendable cache wrapper that prevents all modifications and allows
 * returning fallback values instead of nulls on get requests.
 * Can only fetch what's actually cached, but returns fallback values if nothing is found.
 */
internal class FrozenSuspendableCache(
    private val cache: SuspendableCache<String, List<Path>>,
    private val default: List<Path> = emptyList()
) : SuspendableCache<String, List<Path>> {

    /**
     * A key absent from the wrapped cache yields the fallback list, so callers never see null.
     */
    override suspend fun get(key: String): List<Path> {
        return cache.get(key) ?: default
    }


    /**
     * Every mutation throws, so code that tries to store or drop entries fails loudly rather than
     * changing shared cached data.
     */
    override suspend fun put(key: String, value: List<Path>) {
        error("Cache is frozen")
    }

    override suspend fun invalidate(key: String) {
        error("Cache is frozen")
    }

    override suspend fun clear() {
        error("Cache is frozen")
    }

    /**
     * The loader is never invoked: only existing entries or the fallback are returned, keeping the
     * cache unchanged.
     */
    override suspend fun getOrPut(key: String, loader: suspend () -> List<Path>): List<Path> {
        return get(key)
    }
}
