package ai.grazie.utils.cache

/**
 * A key-value cache whose operations may suspend.
 */
public interface SuspendableCache<K : Any, V : Any> {
    /**
     * Null means there is no entry; V : Any keeps stored values non-null.
     */
    public suspend fun get(key: K): V?

    public suspend fun put(key: K, value: V)

    public suspend fun invalidate(key: K)

    public suspend fun clear()

    /** Returns the cached value for [key], or loads, stores and returns it. */
    public suspend fun getOrPut(key: K, loader: suspend () -> V): V
}
