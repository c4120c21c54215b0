/*
 * Skips forward from an offset over whitespace, stopping at the text end.
 */
package ai.grazie.code.features.kotlin.cli.completion.splitting

internal fun Int.advanceThroughWhiteSpaces(text: String): Int {
    var p = this
    while (p < text.length && text[p].isWhitespace()) {
        p += 1
    }
    return p
}
