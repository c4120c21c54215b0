/*
 * Reuses all of JSXmlTokensParser's parsing of XML inside script, built from either a
 * JavaScriptParser or a bare builder plus the embedded JSX element types, and changes only the
 * element type of XML literal expressions to JSX_XML_LITERAL_EXPRESSION.
 */
package fleet.com.intellij.lang.javascript.ecmascript6

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.parsing.JSXmlTokensParser
import fleet.com.intellij.lang.javascript.parsing.JavaScriptParser
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet

open class JSXXmlTokensParser : JSXmlTokensParser {
  constructor(parser: JavaScriptParser) : super(parser)

  constructor(builder: PsiBuilder, embeddedJsxElementTypes: TokenSet) : super(builder, embeddedJsxElementTypes)

  override fun getXmlLiteralExpression(): IElementType {
    return JSElementTypes.JSX_XML_LITERAL_EXPRESSION
  }
}
