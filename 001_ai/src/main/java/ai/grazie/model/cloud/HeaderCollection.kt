package ai.grazie.model.cloud

/**
 * HTTP headers: each name with its values in order; names are matched ignoring case.
 */
public class HeaderCollection {
    /**
     * Names differ by case only share one entry, so "Content-Type" and "content-type" read the
     * same values; keys iterate sorted ignoring case.
     */
    private val data: MutableMap<String, MutableList<String>> = java.util.TreeMap(String.CASE_INSENSITIVE_ORDER)

    public val keys: Set<String> get() = data.keys

    public operator fun get(key: String): List<String>? = data[key]

    public fun add(key: String, value: String) {
        data.getOrPut(key) { mutableListOf() }.add(value)
    }

    public operator fun set(key: String, value: String) {
        // Drops any earlier values of the name; add appends instead.
        data[key] = mutableListOf(value)
    }

    public fun remove(key: String) {
        data.remove(key)
    }

    override fun toString(): String = data.toString()

    public companion object
}

/** Headers holding every name of [map] with its values. */
public fun HeaderCollection.Companion.of(map: Map<String, List<String>>): HeaderCollection = HeaderCollection().apply {
    for ((key, values) in map) values.forEach { add(key, it) }
}
