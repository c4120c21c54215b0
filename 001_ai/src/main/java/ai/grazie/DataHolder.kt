package ai.grazie

/**
 * Base for values that carry extra data under typed keys beside their own fields; the extra data
 * takes no part in equality.
 */
abstract class DataHolder {
    /** A key compared by identity; its type is the type of the value it holds. */
    open class Key<T>

    /**
     * put only stores a T under a Key<T>, so the cast in get holds. An absent key and a stored
     * null both read as null.
     */
    private val data = HashMap<Key<*>, Any?>()

    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(key: Key<T>): T? = data[key] as T?

    fun <T> put(key: Key<T>, value: T) {
        data[key] = value
    }
}
