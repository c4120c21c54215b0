/*
 * Parses type arguments on TSX tags, such as `<Foo<string> prop />`. When `<` comes after a tag
 * name, with whitespace and comments skipped, it wraps the whole `<...>` in a
 * TSX_TAG_TYPE_ARGUMENT_LIST node. Inside it, each comma-separated argument is collapsed into one
 * XML_JS_GENERIC_ARG_SCRIPT node. A later `>` that follows such an argument node is consumed as
 * part of the tag.
 */
package fleet.com.intellij.lang.javascript.ecmascript6.parsing

import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.javascript.ecmascript6.JSXXmlTokensParser
import fleet.com.intellij.lang.javascript.parsing.JavaScriptParser
import fleet.com.intellij.lang.typescript.BasicTypeScriptElementTypes
import fleet.com.intellij.psi.tree.IElementType

class TypeScriptXmlTokensParser(parser: JavaScriptParser) : JSXXmlTokensParser(parser) {
  private fun lookbehindSkipWhitespaces(): IElementType? {
    var i = -1
    var elementType: IElementType?
    do {
      // Negative rawLookup offsets walk back from the current token: -1, then -2, and so on, until
      // the token is neither a comment nor whitespace.
      elementType = builder.rawLookup(i--)
    }
    while (JSElementTypes.COMMENTS_AND_WHITESPACES.contains(elementType))
    return elementType
  }

  override fun parseSpecialTagEntity(firstTokenType: IElementType?): Boolean {
    if (firstTokenType === JSTokenTypes.LT && lookbehindSkipWhitespaces() === JSTokenTypes.XML_TAG_NAME) {
      val genericArguments = builder.mark()
      builder.advanceLexer()
      parseTagGenericArgumentsBody()
      val afterNameAndGenericArgumentsType = builder.tokenType
      // The lexer may have read the closing `>` as XML_TAG_END, so it is remapped to GT before it
      // is consumed.
      if (afterNameAndGenericArgumentsType == JSTokenTypes.XML_TAG_END) {
        builder.remapCurrentToken(JSTokenTypes.GT)
        builder.advanceLexer()
      }
      else if (afterNameAndGenericArgumentsType == JSTokenTypes.GT) {
        builder.advanceLexer()
      }
      genericArguments.done(BasicTypeScriptElementTypes.TSX_TAG_TYPE_ARGUMENT_LIST)
      return true
    }
    if (firstTokenType === JSTokenTypes.GT && lookbehindSkipWhitespaces() === JSElementTypes.XML_JS_GENERIC_ARG_SCRIPT) {
      builder.advanceLexer()
      return true
    }

    return false
  }

  private fun parseTagGenericArgumentsBody() {
    var genericArgument = builder.mark()
    var tokenType: IElementType? = builder.tokenType
    // Starts at 1 because the opening `<` has already been consumed; the other counters keep
    // commas inside nested braces, parentheses or brackets from splitting an argument.
    var ltGtBalance = 1
    var braceBalance = 0
    var parenBalance = 0
    var bracketBalance = 0
    // Trace for `Foo<A<B, C>, D>`: `<` after A raises the balance to 2, so the next comma is
    // skipped; `>` lowers it to 1; the next comma collapses `A<B, C>`; the final `>` brings it to
    // 0, collapses `D` and returns with `>` as the current token.
    while (tokenType != null && tokenType !== JSTokenTypes.XML_TAG_END) {
      if (tokenType === JSTokenTypes.LBRACE) {
        ++braceBalance
      }
      else if (tokenType === JSTokenTypes.RBRACE) {
        --braceBalance
      }
      else if (tokenType === JSTokenTypes.XML_LBRACE) {
        ++braceBalance
      }
      else if (tokenType === JSTokenTypes.XML_RBRACE) {
        --braceBalance
      }
      else if (tokenType === JSTokenTypes.LBRACKET) {
        ++bracketBalance
      }
      else if (tokenType === JSTokenTypes.RBRACKET) {
        --bracketBalance
      }
      else if (tokenType === JSTokenTypes.LPAR) {
        ++parenBalance
      }
      else if (tokenType === JSTokenTypes.RPAR) {
        --parenBalance
      }
      else if (tokenType === JSTokenTypes.LT) {
        ++ltGtBalance
      }
      else if (tokenType === JSTokenTypes.GT) {
        if (--ltGtBalance == 0) {
          genericArgument.collapse(JSElementTypes.XML_JS_GENERIC_ARG_SCRIPT)
          return
        }
      }
      else if (tokenType === JSTokenTypes.COMMA && ltGtBalance == 1 && braceBalance == 0 && parenBalance == 0 && bracketBalance == 0) {
        genericArgument.collapse(JSElementTypes.XML_JS_GENERIC_ARG_SCRIPT)
        builder.advanceLexer()
        tokenType = builder.tokenType
        genericArgument = builder.mark()
        continue
      }
      builder.advanceLexer()
      tokenType = builder.tokenType
    }
    // Reached on XML_TAG_END or end of input, so the last argument is still collapsed even without
    // a closing `>`.
    genericArgument.collapse(JSElementTypes.XML_JS_GENERIC_ARG_SCRIPT)
  }
}
