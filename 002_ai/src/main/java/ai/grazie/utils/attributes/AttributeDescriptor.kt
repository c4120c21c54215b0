package ai.grazie.utils.attributes

import ai.grazie.utils.json.JSON
import kotlinx.serialization.KSerializer

/**
 * A typed attribute: its [key] and how a value of type [T] is stored as an attribute value [V].
 */
public abstract class AttributeDescriptor<K : Attributes.Key, V : Attributes.Value, T>(public val key: K) {
    public val fqdn: String get() = key.fqdn

    /**
     * wrap and unwrap are inverses for values the stored type can hold.
     */
    public abstract fun wrap(value: T): V

    public abstract fun unwrap(value: V): T

    /** Reads this attribute from [attributes], or null when it is absent. */
    @Suppress("UNCHECKED_CAST")
    public fun get(attributes: Attributes): T? = (attributes[key] as V?)?.let { unwrap(it) }

    /** A required text attribute. */
    public class Text(fqdn: String) : AttributeDescriptor<Attributes.Key.Text, Attributes.Value.Text, String>(Attributes.Key.Text(fqdn)) {
        override fun wrap(value: String): Attributes.Value.Text = Attributes.Value.Text(value)
        override fun unwrap(value: Attributes.Value.Text): String = value.value
    }

    /** A text attribute that may be left out. */
    public class OptText(fqdn: String) : AttributeDescriptor<Attributes.Key.Text, Attributes.Value.Text, String>(Attributes.Key.Text(fqdn)) {
        override fun wrap(value: String): Attributes.Value.Text = Attributes.Value.Text(value)
        override fun unwrap(value: Attributes.Value.Text): String = value.value
    }

    /** A boolean attribute that may be left out. */
    public class OptBool(fqdn: String) : AttributeDescriptor<Attributes.Key.Bool, Attributes.Value.Bool, Boolean>(Attributes.Key.Bool(fqdn)) {
        override fun wrap(value: Boolean): Attributes.Value.Bool = Attributes.Value.Bool(value)
        override fun unwrap(value: Attributes.Value.Bool): Boolean = value.value
    }

    /** An integer attribute, stored as a long. */
    public class Int(fqdn: String) : AttributeDescriptor<Attributes.Key.Long, Attributes.Value.Long, kotlin.Int>(Attributes.Key.Long(fqdn)) {
        /**
         * Widening to long is lossless; unwrap truncates, so a stored 4294967297 reads back as 1.
         */
        override fun wrap(value: kotlin.Int): Attributes.Value.Long = Attributes.Value.Long(value.toLong())
        override fun unwrap(value: Attributes.Value.Long): kotlin.Int = value.value.toInt()
    }

    /** A structured attribute, stored as its JSON text. */
    public open class Json<T>(fqdn: String, public val serializer: KSerializer<T>) :
        AttributeDescriptor<Attributes.Key.Json, Attributes.Value.Json, T>(Attributes.Key.Json(fqdn)) {
        /**
         * Both directions use JSON.Default with the same [serializer].
         */
        override fun wrap(value: T): Attributes.Value.Json = Attributes.Value.Json(JSON.Default.string(serializer, value))
        override fun unwrap(value: Attributes.Value.Json): T = JSON.Default.parse(serializer, value.value)
    }
}
