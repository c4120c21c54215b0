/*
 * Keeps a typed attribute map whose keys are sealed Key subclasses matched by fqdn and whose
 * values are sealed Value subclasses that carry a payload and a modification timestamp. Typed
 * getters cast the stored value to the subtype that fits the key kind. put, remove, plus and clone
 * each return a new Attributes built from a copied map, while retain changes this instance's map
 * in place. Both hierarchies are serializable through SerialName discriminators, and the
 * companion's wrap and unwrap convert raw Kotlin values to and from Value wrappers by key subtype.
 */
package ai.grazie.utils.attributes

import ai.grazie.utils.mpp.time.Timestamp
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Equality and hashing delegate to the backing map, so two instances are equal when they hold
 * equal key and value pairs.
 */
@SafeJsExport
@Serializable
public open class Attributes(
    private val data: MutableMap<Key, Value> = HashMap(),
) : Iterable<Map.Entry<Attributes.Key, Attributes.Value>> {
    override fun toString(): String = data.toString()

    public operator fun get(key: Key): Value? = data[key]
    /**
     * The cast returns null for a missing key, but throws ClassCastException if put stored a
     * different Value subtype under this key.
     */
    public fun getBool(key: Key.Bool): Value.Bool? = data[key] as Value.Bool?
    public fun getLong(key: Key.Long): Value.Long? = data[key] as Value.Long?
    public fun getLongAsDouble(key: Key.Long): Value.Double? = getLong(key)?.let { Value.Double(it.value.toDouble(), it.modified) }
    public fun getDouble(key: Key.Double): Value.Double? = data[key] as Value.Double?
    public fun getText(key: Key.Text): Value.Text? = data[key] as Value.Text?
    public fun getJson(key: Key.Json): Value.Json? = data[key] as Value.Json?
    public fun getBytes(key: Key.Bytes): Value.Bytes? = data[key] as Value.Bytes?

    public fun retain(keys: Array<Key>) {
        // Loops over a snapshot of the keys so that removing from data during iteration is
        // allowed, and the membership test uses Key.equals, so a Text key is matched by fqdn
        // whatever its maxLength.
        for (key in this.keys.toList()) {
            if (key !in keys) data.remove(key)
        }
    }

    /**
     * The receiver is left unchanged; when an equal key is already present, the map keeps the
     * earlier key object, so a new maxLength on the passed key is not stored.
     */
    public fun put(key: Key, value: Value): Attributes = Attributes(data.toMutableMap().also {
        it[key] = value
    })

    public fun remove(key: Key): Attributes = Attributes(data.toMutableMap().also {
        it.remove(key)
    })

    /**
     * Entries from other win on shared keys, so {a:1, b:2} plus {b:5} gives {a:1, b:5}; the !!
     * cannot fail because each key comes from the same map.
     */
    public operator fun plus(other: Attributes): Attributes {
        val current = keys.associateWith { this[it]!! }.toMutableMap()
        other.keys.forEach {
            current[it] = other[it]!!
        }
        return Attributes(current)
    }

    /**
     * Copies only the map; the Value instances are reused, not duplicated.
     */
    public fun clone(): Attributes = Attributes(keys.associateWith { this[it]!! }.toMutableMap())

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact class check means an instance of an Attributes subclass never equals a plain
        // Attributes.
        if (other == null || this::class != other::class) return false

        other as Attributes

        return data == other.data
    }

    override fun hashCode(): Int = data.hashCode()

    public companion object {
        /**
         * Please avoid using this in production!
         * Prefer to have an empty collection instead of calling `?: Attributes.empty`.
         */
        public val empty: Attributes = Attributes()

        // Copies the given map into a new mutable map, so later changes to the argument do not
        // reach the result.
        public inline operator fun invoke(data: Map<Key, Value> = emptyMap()): Attributes = Attributes(data.toMutableMap())

        // Applies the lambda to a fresh AttributesBuilder and returns what its build call
        // produces.
        public fun build(builder: AttributesBuilder.() -> Unit): Attributes = AttributesBuilder().apply(builder).build()

        // The key subtype decides the cast: Key.Long with Value.Long(5) yields 5L. A mismatched
        // Value throws here, while a wrong T fails only where the result is used, because the cast
        // to T is unchecked.
        @Suppress("UNCHECKED_CAST")
        public fun <T> unwrap(key: Key, value: Value): T = when (key) {
            is Key.Bool -> (value as Value.Bool).value
            is Key.Bytes -> (value as Value.Bytes).value
            is Key.Double -> (value as Value.Double).value
            is Key.Json -> (value as Value.Json).value
            is Key.Long -> (value as Value.Long).value
            is Key.Text -> (value as Value.Text).value
        } as T

        // The reverse of unwrap; the new Value gets the current time as modified because no
        // timestamp is passed.
        public fun <T> wrap(value: T, key: Key): Value = when (key) {
            is Key.Bool -> Value.Bool(value as Boolean)
            is Key.Bytes -> Value.Bytes(value as ByteArray)
            is Key.Double -> Value.Double(value as kotlin.Double)
            is Key.Json -> Value.Json(value as String)
            is Key.Long -> Value.Long(value as kotlin.Long)
            is Key.Text -> Value.Text(value as String)
        }
    }

    public override operator fun iterator(): Iterator<Map.Entry<Key, Value>> = data.iterator()
    /**
     * Builds a new array on every access, which plus, clone and retain rely on as a stable
     * snapshot.
     */
    public val keys: Array<Key> get() = data.keys.toTypedArray()

    /**
     * maxLength is Transient on every key that has it, so it is not serialized and decodes as
     * null.
     */
    @Serializable
    public sealed class Key {
        @SerialName("text")
        @Serializable
        public data class Text(
            override val fqdn: String,
            @Transient public val maxLength: Int? = null,
        ): Key() {
            /**
             * Reports that a limit applies even when maxLength is null, so callers can get true
             * here and null from lengthLimit.
             */
            override fun requiresLimit(): Boolean = true
            override fun lengthLimit(): Int? = maxLength

            /**
             * The maxLength part is left out when it is null, giving Text(fqdn=a) rather than
             * Text(fqdn=a, maxLength=null).
             */
            override fun toString(): String = "Text(fqdn=$fqdn${maxLength?.let { ", maxLength=$it" } ?: ""})"

            // Keys are identified by fqdn only; maxLength is ignored
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other == null || this::class != other::class) return false
                return fqdn == (other as Text).fqdn
            }

            /**
             * Hashing by fqdn alone matches equals, so Text("x", 5) and Text("x") address the same
             * map entry.
             */
            override fun hashCode(): Int = fqdn.hashCode()
        }

        // Uses the serial name "int" for Long, as Value.Long does.
        @SerialName("int")
        @Serializable
        public data class Long(override val fqdn: String): Key()

        @SerialName("double")
        @Serializable
        public data class Double(override val fqdn: String): Key()

        @SerialName("bool")
        @Serializable
        public data class Bool(override val fqdn: String): Key()

        @SerialName("json")
        @Serializable
        public data class Json(
            override val fqdn: String,
            @Transient public val maxLength: Int? = null,
        ): Key() {
            override fun requiresLimit(): Boolean = true
            override fun lengthLimit(): Int? = maxLength

            override fun toString(): String = "Json(fqdn=$fqdn${maxLength?.let { ", maxLength=$it" } ?: ""})"

            // Keys are identified by fqdn only; maxLength is ignored
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other == null || this::class != other::class) return false
                return fqdn == (other as Json).fqdn
            }

            override fun hashCode(): Int = fqdn.hashCode()
        }

        @SerialName("bytes")
        @Serializable
        public data class Bytes(
            override val fqdn: String,
            @Transient public val maxLength: Int? = null,
        ): Key() {
            override fun requiresLimit(): Boolean = true
            override fun lengthLimit(): Int? = maxLength

            override fun toString(): String = "Bytes(fqdn=$fqdn${maxLength?.let { ", maxLength=$it" } ?: ""})"

            // Keys are identified by fqdn only; maxLength is ignored
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other == null || this::class != other::class) return false
                return fqdn == (other as Bytes).fqdn
            }

            override fun hashCode(): Int = fqdn.hashCode()
        }

        // Long, Double and Bool keep the defaults below, which report no limit.
        public abstract val fqdn: String
        public open fun requiresLimit(): Boolean = false
        public open fun lengthLimit(): Int? = null
    }

    @Serializable
    public sealed class Value {
        public abstract val value: Any
        public abstract val modified: Timestamp
        public abstract val display: String
        /**
         * Stays 0 for Long, Double and Bool; Text and Json give a character count and Bytes gives
         * a byte count.
         */
        public open fun length(): Int = 0

        @SerialName("text")
        @Serializable
        public data class Text(
            public override val value: String,
            override val modified: Timestamp = Timestamp.now(),
        ) : Value() {
            /**
             * Computed once at construction and stored, not recalculated.
             */
            override val display: String = value

            override fun length(): Int = value.length
        }

        @SerialName("int")
        @Serializable
        public data class Long(
            public override val value: kotlin.Long,
            override val modified: Timestamp = Timestamp.now(),
        ) : Value() {
            override val display: String = value.toString()
        }

        @SerialName("double")
        @Serializable
        public data class Double(
            public override val value: kotlin.Double,
            override val modified: Timestamp = Timestamp.now(),
        ) : Value() {
            override val display: String = value.toString()
        }

        @SerialName("bool")
        @Serializable
        public data class Bool(
            public override val value: Boolean,
            override val modified: Timestamp = Timestamp.now(),
        ) : Value() {
            override val display: String = value.toString()
        }

        @SerialName("json")
        @Serializable
        public data class Json(
            public override val value: String,
            override val modified: Timestamp = Timestamp.now(),
        ) : Value() {
            override val display: String = value

            override fun length(): Int = value.length
        }


        /**
         * The generated data-class equals would compare the array by reference, so the overrides
         * below compare contents instead.
         */
        @Suppress("ArrayInDataClass")
        @SerialName("bytes")
        @Serializable
        public data class Bytes(
            public override val value: ByteArray,
            override val modified: Timestamp = Timestamp.now(),
        ) : Value() {
            @OptIn(ExperimentalEncodingApi::class)
            override val display: String = Base64.Default.encode(value)

            override fun length(): Int = value.size

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other == null || this::class != other::class) return false

                other as Bytes

                // Compares timestamps too, the same as the generated equals of the other Value
                // classes.
                if (modified != other.modified) return false
                if (!value.contentEquals(other.value)) return false

                return true
            }

            override fun hashCode(): Int {
                var result = modified.hashCode()
                // Mixes the timestamp hash with the array content hash, so equal contents and
                // times give equal hashes.
                result = 31 * result + value.contentHashCode()
                return result
            }
        }
    }
}
