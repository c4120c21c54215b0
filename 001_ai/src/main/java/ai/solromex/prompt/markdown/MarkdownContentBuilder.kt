package ai.solromex.prompt.markdown

import ai.solromex.prompt.text.TextContentBuilder

/**
 * Builds Markdown: headers, lists, code blocks and quotes on top of plain text lines.
 */
public open class MarkdownContentBuilder : TextContentBuilder() {
    /** A second-level header. */
    public fun h2(text: String) {
        +"## $text"
    }

    /** A third-level header. */
    public fun h3(text: String) {
        +"### $text"
    }

    /** A blank line between blocks. */
    public fun br() {
        // newline appends a bare line break. After a finished line this leaves an empty line,
        // which separates Markdown blocks.
        newline()
    }

    /** A fenced code block holding [code]. */
    public fun codeblock(code: String, language: String = "") {
        +"```$language\n${code.trimEnd('\n')}\n```"
    }

    /** Quotes each line of [text]. */
    public fun blockquote(text: String) {
        +text.lines().joinToString("\n") { "> $it" }
    }

    /** A list with a dash before each item. */
    public fun bulleted(init: ListContentBuilder.() -> Unit) {
        // Items are only collected while init runs. Each is then added as its own line.
        ListContentBuilder { "- " }.apply(init).items.forEach { +it }
    }

    /** A list with the item's number before each item. */
    public fun numbered(init: ListContentBuilder.() -> Unit) {
        // The marker gets a zero-based index, so the first item reads "1. ".
        ListContentBuilder { "${it + 1}. " }.apply(init).items.forEach { +it }
    }

    /** One line built from inline parts. */
    public fun line(init: LineContentBuilder.() -> Unit) {
        +LineContentBuilder().apply(init).build()
    }
}

/**
 * Collects the items of a Markdown list; [marker] gives the prefix of the item with an index.
 * Further lines of an item are indented under its first line.
 */
public class ListContentBuilder(private val marker: (Int) -> String) {
    internal val items: MutableList<String> = mutableListOf()

    /** An item with the text [text]. */
    public fun item(text: String) {
        // The marker is taken before the item is added, so items.size is this item's zero-based
        // index.
        val prefix = marker(items.size)
        // Further lines are indented by the prefix width, so they line up under the item's text.
        // The eleventh numbered item has the prefix "11. ", so its further lines get four spaces.
        items += prefix + text.lines().joinToString("\n" + " ".repeat(prefix.length))
    }

    /** An item with Markdown content. */
    public fun item(init: MarkdownContentBuilder.() -> Unit) {
        // Nested Markdown is built to a string first, then indented like any item that spans
        // several lines.
        item(markdown(init))
    }
}

/**
 * Builds one line of inline Markdown; each call returns the builder so calls can be chained.
 */
public class LineContentBuilder {
    private val builder = StringBuilder()

    /** Plain text. */
    public fun text(text: String): LineContentBuilder = apply { builder.append(text) }

    /** Bold text. */
    public fun bold(text: String): LineContentBuilder = apply { builder.append("**").append(text).append("**") }

    /** Inline code. */
    public fun code(text: String): LineContentBuilder = apply { builder.append('`').append(text).append('`') }

    /** A space. */
    public fun space(): LineContentBuilder = apply { builder.append(' ') }

    internal fun build(): String = builder.toString()
}

/**
 * Builds a Markdown text with [init].
 */
public fun markdown(init: MarkdownContentBuilder.() -> Unit): String = MarkdownContentBuilder().apply(init).build()

/**
 * Adds the Markdown built by [init] to this text.
 */
public fun TextContentBuilder.markdown(init: MarkdownContentBuilder.() -> Unit) {
    +ai.solromex.prompt.markdown.markdown(init)
}
