package ai.solromex.prompt.text

/**
 * Builds plain text: `+"..."` adds a line, [text] adds text on the current line.
 */
public open class TextContentBuilder {
    private val builder = StringBuilder()

    /** Adds [text] on the current line. */
    public fun text(text: String) {
        builder.append(text)
    }

    /** Adds this string as a line of its own. */
    public operator fun String.unaryPlus() {
        // A line added after text() first ends that text's line. So text("a") then +"b" gives
        // "a\nb", not "ab".
        if (builder.isNotEmpty() && builder.last() != '\n') builder.append('\n')
        builder.append(this).append('\n')
    }

    /** Ends the current line, or adds an empty line after a finished one. */
    public fun newline() {
        // Unlike +, this never checks the last character, so two calls give two breaks.
        builder.append('\n')
    }

    /** The text built, without trailing line breaks. */
    public open fun build(): String = builder.toString().trimEnd('\n')
}

/**
 * Builds a text with [init].
 */
public fun text(init: TextContentBuilder.() -> Unit): String = TextContentBuilder().apply(init).build()

