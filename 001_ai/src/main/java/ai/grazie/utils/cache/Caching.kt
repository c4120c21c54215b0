package ai.grazie.utils.cache

import com.github.benmanes.caffeine.cache.Caffeine
import java.util.concurrent.TimeUnit

/**
 * Factories of in-memory caches backed by Caffeine.
 */
public object Caching {
    /**
     * A cache of at most [maxSize] entries; with [expireAfterAccess] (milliseconds) an entry not read for
     * that long is dropped.
     */
    public fun <K : Any, V : Any> suspendable(maxSize: Int, expireAfterAccess: Long? = null): SuspendableCache<K, V> {
        // Caffeine may briefly hold more than maxSize entries before it evicts.
        val builder = Caffeine.newBuilder().maximumSize(maxSize.toLong())
        // Builder calls change the builder in place. Without expireAfterAccess, entries leave only
        // by size.
        if (expireAfterAccess != null) builder.expireAfterAccess(expireAfterAccess, TimeUnit.MILLISECONDS)
        return CaffeineSuspendableCache(builder.build())
    }

    private class CaffeineSuspendableCache<K : Any, V : Any>(
        private val cache: com.github.benmanes.caffeine.cache.Cache<K, V>,
    ) : SuspendableCache<K, V> {
        override suspend fun get(key: K): V? = cache.getIfPresent(key)

        override suspend fun put(key: K, value: V) = cache.put(key, value)

        override suspend fun invalidate(key: K) = cache.invalidate(key)

        override suspend fun clear() = cache.invalidateAll()

        /**
         * Check and store are separate steps, so concurrent misses on one key each run loader and
         * the last put wins.
         */
        override suspend fun getOrPut(key: K, loader: suspend () -> V): V =
            cache.getIfPresent(key) ?: loader().also { cache.put(key, it) }
    }
}
