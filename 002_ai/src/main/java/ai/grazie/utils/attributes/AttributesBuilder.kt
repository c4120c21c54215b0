package ai.grazie.utils.attributes

/**
 * Collects attributes one by one, see [Attributes.build].
 */
public class AttributesBuilder {
    /**
     * Insertion order is kept; putting a key again replaces its value but keeps its first
     * position.
     */
    private val data: MutableMap<Attributes.Key, Attributes.Value> = LinkedHashMap()

    public fun put(key: Attributes.Key, value: Attributes.Value) {
        data[key] = value
    }

    public fun text(name: String, value: String) {
        put(Attributes.Key.Text(name), Attributes.Value.Text(value))
    }

    public fun json(name: String, value: String) {
        put(Attributes.Key.Json(name), Attributes.Value.Json(value))
    }

    /** Adds [value] under the key of [descriptor]; a null value is left out. */
    public fun <K : Attributes.Key, V : Attributes.Value, T> add(descriptor: AttributeDescriptor<K, V, T>, value: T?) {
        if (value != null) put(descriptor.key, descriptor.wrap(value))
    }

    public fun build(): Attributes = Attributes(data)
}
