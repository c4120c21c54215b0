/*
 * Builds the Flow parser from its four Flow-specific sub-parsers for expressions, statements,
 * functions and types, each receiving this parser. Through it they reach one another, as
 * FlowJSExpressionParser does via parser.functionParser and parser.typeParser.
 */
package fleet.com.intellij.lang.javascript.flow.psi

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.ecmascript6.parsing.ES6ExpressionParser
import fleet.com.intellij.lang.ecmascript6.parsing.ES6FunctionParser
import fleet.com.intellij.lang.ecmascript6.parsing.ES6StatementParser
import fleet.com.intellij.lang.javascript.JavaScriptSupportLoader
import fleet.com.intellij.lang.javascript.ecmascript6.parsing.jsx.JSXParser

class FlowJSParser(builder: PsiBuilder) : JSXParser(JavaScriptSupportLoader.FLOW_JS, builder) {
    override val expressionParser: ES6ExpressionParser<*> = FlowJSExpressionParser(this)
    override val statementParser: ES6StatementParser<*> = FlowJSStatementParser(this)
    override val functionParser: ES6FunctionParser<*> = FlowJSFunctionParser(this)
    override val typeParser: FlowInJSPsiTypeParser<*> = FlowJSPsiTypeParser(this)
}
