package fleet.com.intellij.lang.javascript

import fleet.com.intellij.lexer.StringLiteralLexer
import fleet.com.intellij.openapi.util.text.StringUtil
import fleet.com.intellij.psi.StringEscapesTokenTypes
import fleet.com.intellij.psi.tree.IElementType

class JSStringLiteralLexer(
  quoteChar: Char,
  originalLiteralToken: IElementType,
  additionalValidEscapes: String,
  allowOctal: Boolean,
  private val allowUnicodeEscapesWithinBraces: Boolean,
  private val allowNonEscapesAfterSlash: Boolean,
) : StringLiteralLexer(quoteChar, originalLiteralToken, true, additionalValidEscapes, allowOctal, true) {

  override fun getUnicodeEscapeSequenceType(): IElementType {
    if (allowUnicodeEscapesWithinBraces && myStart + 2 < myEnd && myBuffer[myStart + 2] == '{') {
      var i = myStart + 3
      var foundHex = false
      var hadDigitBefore = false
      while (i < myEnd) {
        val c = myBuffer[i]
        // An underscore is accepted only right after a digit and resets the flag, so in '1__2' the
        // second underscore ends the scan and the escape is invalid.
        if (hadDigitBefore && c == '_') {
          i++
          hadDigitBefore = false
          continue
        }
        if (!StringUtil.isHexDigit(c)) {
          break
        }
        foundHex = true
        hadDigitBefore = true
        i++
      }
      return if (foundHex && i < myEnd && myBuffer[i] == '}') StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN
      else StringEscapesTokenTypes.INVALID_UNICODE_ESCAPE_TOKEN
    }
    var digitsCount = 0
    var hadDigitBefore = false
    var i = myStart + 2
    while (digitsCount < 4) {
      if (i >= myEnd) return StringEscapesTokenTypes.INVALID_UNICODE_ESCAPE_TOKEN
      val c = myBuffer[i]
      if (!StringUtil.isHexDigit(c)) {
        if (!hadDigitBefore || c != '_') {
          return StringEscapesTokenTypes.INVALID_UNICODE_ESCAPE_TOKEN
        }
        hadDigitBefore = false
        i++
        continue
      }
      hadDigitBefore = true
      digitsCount++
      i++
    }
    return StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN
  }

  /**
   * In lenient mode, a lone backslash sequence keeps the literal's own token type instead of the
   * base class's result.
   */
  override fun handleSingleSlashEscapeSequence(): IElementType =
    if (allowNonEscapesAfterSlash) myOriginalLiteralToken else super.handleSingleSlashEscapeSequence()

  override fun locateHexEscapeSequence(start: Int, i: Int): Int {
    var i = i
    if (!allowNonEscapesAfterSlash) {
      return super.locateHexEscapeSequence(start, i)
    }
    i++
    var isValid = true
    // Scans up to index start+4. Any non-hex character marks the escape invalid, and an invalid
    // escape returns start+1 so it covers only the backslash.
    while (i < start + 4) {
      if (i == myBufferEnd) {
        isValid = isValid && i == start + 3
        return if (!isValid) start + 1 else i
      }
      val c = myBuffer[i]
      if (!StringUtil.isHexDigit(c)) {
        isValid = false
      }
      // A newline or the quote character stops the scan at that index.
      if (c == '\n' || myBuffer[i] == myQuoteChar) {
        return if (!isValid) start + 1 else i
      }
      i++
    }
    return if (!isValid) start + 1 else i
  }

  override fun locateUnicodeEscapeSequence(start: Int, i: Int): Int {
    var i = i
    i++
    if (allowUnicodeEscapesWithinBraces && i < myBufferEnd && myBuffer[i] == '{') {
      i++
      var hadDigitBefore = false
      var isValid = true
      while (i < myBufferEnd) {
        val c = myBuffer[i]
        if (StringUtil.isHexDigit(c)) {
          hadDigitBefore = true
          i++
          continue
        }
        if (hadDigitBefore && c == '_') {
          i++
          hadDigitBefore = false
          continue
        }
        if (c != '}') {
          isValid = false
        }
        break
      }
      if (i < myBufferEnd && myBuffer[i] == '}') {
        i++
      }
      return if (allowNonEscapesAfterSlash && !isValid) start + 1 else i
    }

    var digitsCount = 0
    var isValid = true
    while (digitsCount < 4) {
      if (i == myBufferEnd) {
        // If the buffer ends before four digits, lenient mode returns start+1 and strict mode
        // returns the buffer end.
        return if (allowNonEscapesAfterSlash) start + 1 else i
      }
      val c = myBuffer[i]
      if (c == '\n' || c == myQuoteChar) {
        return if (allowNonEscapesAfterSlash && !isValid) start + 1 else i
      }
      if (StringUtil.isHexDigit(c)) {
        digitsCount++
      }
      else {
        isValid = false
      }
      i++
    }
    return if (allowNonEscapesAfterSlash && !isValid) start + 1 else i
  }
}
