/*
 * Parses a parenthesized expression for the JSX dialect, where a colon after the inner expression
 * makes the group a type cast. One marker spans from the left parenthesis to the right one and is
 * closed with whichever element type was chosen.
 */
package fleet.com.intellij.lang.javascript.ecmascript6.parsing.jsx

import fleet.com.intellij.lang.ecmascript6.parsing.ES6ExpressionParser
import fleet.com.intellij.lang.ecmascript6.parsing.ES6Parser
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.javascript.JavaScriptParserBundle
import fleet.com.intellij.lang.javascript.flow.flowJSElementTypes
import fleet.com.intellij.lang.javascript.parsing.ExpressionParser
import fleet.com.intellij.lang.javascript.parsing.JavaScriptParserBase
import fleet.com.intellij.psi.tree.IElementType

/**
 * JSX expression parser
 */
open class JSXExpressionParser<T : JSXParser>(parser: T) : ES6ExpressionParser<T>(parser) {

  override fun parseParenthesizedExpression() {
    ExpressionParser.LOG.assertTrue(builder.tokenType === JSTokenTypes.LPAR)
    val expr = builder.mark()
    builder.advanceLexer()

    // A missing expression only records an error, and parsing goes on, so the colon and right
    // parenthesis checks still run.
    if (!parseExpressionOptional(true)) {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
    }

    // Stays a plain parenthesized expression unless a colon follows, as in "(x)" versus "(x:
    // number)".
    var expectedType: IElementType = JSElementTypes.PARENTHESIZED_EXPRESSION

    if (builder.tokenType === JSTokenTypes.COLON) {
      // type-cast expression
      builder.advanceLexer()
      (parser as ES6Parser).typeParser.parseType()
      expectedType = flowJSElementTypes.typeCast
    }

    // Reports an error if the right parenthesis is missing, and the marker is still closed
    // afterwards.
    JavaScriptParserBase.Companion.checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")
    expr.done(expectedType)
  }
}
