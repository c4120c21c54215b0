package ai.grazie.code.features.common

import ai.grazie.code.files.model.TextRange

/**
 * This range without the whitespace at its start in [text].
 */
fun TextRange.trimStart(text: CharSequence): TextRange {
    var start = this.start
    // Stops at endExclusive, so an all-blank range 3..5 becomes the empty range 5..5.
    while (start < endExclusive && text[start].isWhitespace()) start++
    return TextRange(start, endExclusive)
}
