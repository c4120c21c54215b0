/*
 * Plugs JSX-specific expression and function parsers into the ES6 parser by overriding its
 * expressionParser and functionParser getters. Each sub-parser is created lazily on first access,
 * then reused, and receives this parser so it can reach the shared builder.
 */
package fleet.com.intellij.lang.javascript.ecmascript6.parsing.jsx

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.ecmascript6.parsing.ES6ExpressionParser
import fleet.com.intellij.lang.ecmascript6.parsing.ES6FunctionParser
import fleet.com.intellij.lang.ecmascript6.parsing.ES6Parser
import fleet.com.intellij.lang.javascript.JSLanguageDialect

open class JSXParser(dialect: JSLanguageDialect, builder: PsiBuilder) : ES6Parser(dialect, builder) {

  private val jsxExpressionParser by lazy { JSXExpressionParser(this) }
  override val expressionParser: ES6ExpressionParser<*>
    get() = jsxExpressionParser

  private val jsxFunctionParser by lazy { JSXFunctionParser(this) }
  override val functionParser: ES6FunctionParser<*>
    get() = jsxFunctionParser
}
