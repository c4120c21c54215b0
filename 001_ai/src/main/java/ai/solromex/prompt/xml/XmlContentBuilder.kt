package ai.solromex.prompt.xml

import ai.solromex.prompt.text.TextContentBuilder

/**
 * Builds XML-like text: tags with attributes, text lines inside them indented by two spaces.
 */
public class XmlContentBuilder : TextContentBuilder() {
    /** A tag [name] with [attributes]; without [init] it is an empty tag. */
    public fun tag(name: String, vararg attributes: Pair<String, String>, init: (XmlContentBuilder.() -> Unit)? = null) {
        // linkedMapOf keeps attributes in the given order. A repeated key keeps its first position
        // but takes the last value.
        tag(name, linkedMapOf(*attributes), init)
    }

    /** A tag [name] with [attributes] in their map order; without [init] it is an empty tag. */
    public fun tag(name: String, attributes: LinkedHashMap<String, String>, init: (XmlContentBuilder.() -> Unit)? = null) {
        // Only attribute values are escaped; tag names, attribute names and body text go in as
        // given.
        val open = name + attributes.entries.joinToString("") { (key, value) -> " $key=\"${escape(value)}\"" }
        if (init == null) {
            +"<$open/>"
            return
        }
        val body = XmlContentBuilder().apply(init).build()
        +"<$open>"
        // The body is built in a fresh builder and indented two spaces, so each nesting level adds
        // two more. An empty body gives the open tag directly followed by the close tag.
        if (body.isNotEmpty()) +body.lines().joinToString("\n") { "  $it" }
        +"</$name>"
    }

    private fun escape(value: String): String =
        value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;")
}

/**
 * Builds an XML text with [init].
 */
public fun xml(init: XmlContentBuilder.() -> Unit): String = XmlContentBuilder().apply(init).build()
