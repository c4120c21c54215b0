/*
 * Builds PSI nodes for JSX tags from the lexer's XML tokens. parseTag() reads a header (name,
 * attributes, `{...}`) and, unless it ends in `/>`, the children up to the next end tag, recursing
 * into nested tags. The names stack has each open tag's name pushed before its children and popped
 * after. Embedded `{...}` go to the script parser's expression parser when there is one, otherwise
 * each becomes one node.
 */
package fleet.com.intellij.lang.javascript.parsing

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.javascript.JavaScriptParserBundle
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.intellij.util.containers.Stack

/**
 * Parses XML tags written in script code from the lexer's XML tokens: each tag becomes a node of
 * [getXmlLiteralExpression] holding its name, [JSElementTypes.XML_ATTRIBUTE]s, [JSElementTypes.XML_TEXT]s,
 * embedded `{...}` expressions and nested tags.
 */
open class JSXmlTokensParser private constructor(
  @JvmField protected val builder: PsiBuilder,
  private val parser: JavaScriptParser?,
  private val embeddedJsxElementTypes: TokenSet,
) : JSXmlParser {
  constructor(parser: JavaScriptParser) : this(parser.builder, parser, TokenSet.EMPTY)

  /**
   * Embedded code becomes one node of the first type in embeddedJsxElementTypes, or
   * EMBEDDED_EXPRESSION when that set is empty.
   */
  constructor(builder: PsiBuilder, embeddedJsxElementTypes: TokenSet) : this(builder, null, embeddedJsxElementTypes)

  open fun getXmlLiteralExpression(): IElementType = JSElementTypes.XML_LITERAL_EXPRESSION

  /** Lets a dialect read a token of its own inside a tag header; true when it did. */
  protected open fun parseSpecialTagEntity(firstTokenType: IElementType?): Boolean = false

  override fun isXmlTagStart(currentToken: IElementType?): Boolean =
    currentToken === JSTokenTypes.XML_START_TAG_START || currentToken === JSTokenTypes.XML_START_TAG_LIST

  override fun parseTag(names: Stack<String>): Boolean {
    if (!isXmlTagStart(builder.tokenType)) return false
    val tag = builder.mark()
    builder.advanceLexer()
    var name = ""
    if (builder.tokenType === JSTokenTypes.XML_TAG_NAME || builder.tokenType === JSTokenTypes.XML_NAME) {
      name = builder.tokenText ?: ""
      // Remapped so that a name lexed as XML_NAME right after `<` also counts as the tag name.
      builder.remapCurrentToken(JSTokenTypes.XML_TAG_NAME)
      builder.advanceLexer()
    }
    while (true) {
      val type = builder.tokenType
      // Stops at `>`, `/>` or the end of text; the dialect hook sees each token first.
      if (type == null || type === JSTokenTypes.XML_TAG_END || type === JSTokenTypes.XML_EMPTY_TAG_END) break
      if (parseSpecialTagEntity(type)) continue
      when (type) {
        JSTokenTypes.XML_NAME -> parseAttribute()
        JSTokenTypes.XML_LBRACE -> parseEmbedded()
        else -> {
          // Each unknown token is reported and skipped, so the loop moves on.
          builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.identifier"))
          builder.advanceLexer()
        }
      }
    }
    // `/>`: no children, and names is left untouched.
    if (builder.tokenType === JSTokenTypes.XML_EMPTY_TAG_END) {
      builder.advanceLexer()
      tag.done(getXmlLiteralExpression())
      return true
    }
    if (builder.tokenType === JSTokenTypes.XML_TAG_END) builder.advanceLexer()
    names.push(name)
    while (true) {
      val type = builder.tokenType
      // Running out of text reports an error but still completes the tag node.
      if (type == null) {
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.missing.rbrace"))
        break
      }
      // The first end tag closes this tag whatever its name: in `<a><b></a>` the `</a>` closes b,
      // and a reads on to the end of text.
      if (type === JSTokenTypes.XML_END_TAG_START || type === JSTokenTypes.XML_END_TAG_LIST) {
        builder.advanceLexer()
        while (builder.tokenType === JSTokenTypes.XML_TAG_NAME || builder.tokenType === JSTokenTypes.XML_NAME) builder.advanceLexer()
        if (builder.tokenType === JSTokenTypes.XML_TAG_END) builder.advanceLexer()
        break
      }
      when {
        isXmlTagStart(type) -> parseTag(names)
        type === JSTokenTypes.XML_LBRACE -> parseEmbedded()
        // Adjacent text and entity tokens merge into one XML_TEXT node.
        type === JSTokenTypes.XML_TAG_CONTENT || type === JSTokenTypes.XML_ENTITY_REF -> {
          val text = builder.mark()
          while (builder.tokenType === JSTokenTypes.XML_TAG_CONTENT || builder.tokenType === JSTokenTypes.XML_ENTITY_REF) builder.advanceLexer()
          text.done(JSElementTypes.XML_TEXT)
        }
        else -> builder.advanceLexer()
      }
    }
    names.pop()
    tag.done(getXmlLiteralExpression())
    return true
  }

  /**
   * An attribute is its name, then optionally `=` and a quoted value, `{...}` or a tag; a name
   * alone still makes an attribute node.
   */
  private fun parseAttribute() {
    val attribute = builder.mark()
    builder.advanceLexer()
    if (builder.tokenType === JSTokenTypes.XML_ATTR_EQUAL) {
      builder.advanceLexer()
      when (builder.tokenType) {
        JSTokenTypes.XML_ATTR_VALUE_START -> {
          val value = builder.mark()
          builder.advanceLexer()
          if (builder.tokenType === JSTokenTypes.XML_ATTR_VALUE) builder.advanceLexer()
          if (builder.tokenType === JSTokenTypes.XML_ATTR_VALUE_END) builder.advanceLexer()
          value.done(JSElementTypes.XML_ATTRIBUTE_VALUE)
        }
        JSTokenTypes.XML_LBRACE -> parseEmbedded()
        else -> if (isXmlTagStart(builder.tokenType)) parseTag(Stack())
      }
    }
    attribute.done(JSElementTypes.XML_ATTRIBUTE)
  }

  /** An embedded `{...}`: parsed as an expression by the script parser, otherwise kept as one node. */
  private fun parseEmbedded() {
    // The expression parser reads the whole `{...}` here; this method adds no node of its own.
    if (parser != null) {
      parser.expressionParser.parseScriptExpression(false)
      return
    }
    val embedded = builder.mark()
    // Depth is 1 after the opening XML_LBRACE and 0 at its matching XML_RBRACE, which is consumed
    // as well; plain braces inside are not counted.
    var depth = 0
    while (builder.tokenType != null) {
      val type = builder.tokenType
      builder.advanceLexer()
      if (type === JSTokenTypes.XML_LBRACE) depth++
      else if (type === JSTokenTypes.XML_RBRACE && --depth == 0) break
    }
    embedded.done(embeddedJsxElementTypes.types.firstOrNull() ?: JSElementTypes.EMBEDDED_EXPRESSION)
  }
}
