/*
 * Ties together the ES6 expression, statement and function parsers with a Flow-aware type parser.
 * Each sub-parser is created lazily from this parser on first access and then reused. The XML
 * parser is the JSX token parser only when the dialect has the E4X feature; otherwise it is the
 * inherited one. The single-argument constructor defaults the dialect to ECMA_SCRIPT_6.
 */
package fleet.com.intellij.lang.ecmascript6.parsing

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.javascript.JSLanguageDialect
import fleet.com.intellij.lang.javascript.JavaScriptSupportLoader
import fleet.com.intellij.lang.javascript.dialects.JSLanguageFeature
import fleet.com.intellij.lang.javascript.ecmascript6.JSXXmlTokensParser
import fleet.com.intellij.lang.javascript.flow.psi.FlowInJSPsiTypeParser
import fleet.com.intellij.lang.javascript.parsing.JSPsiTypeParser
import fleet.com.intellij.lang.javascript.parsing.JSXmlParser
import fleet.com.intellij.lang.javascript.parsing.JavaScriptParser

/**
 * It is responsible for building custom statement, expression and function parsers.
 */
open class ES6Parser : JavaScriptParser {
  constructor(builder: PsiBuilder) : this(JavaScriptSupportLoader.ECMA_SCRIPT_6, builder)

  constructor(dialect: JSLanguageDialect, builder: PsiBuilder) : super(dialect, builder)

  private val expressionParserDelegate = lazy { ES6ExpressionParser(this) }
  override val expressionParser: ES6ExpressionParser<*>
    get() = expressionParserDelegate.value

  private val statementParserDelegate = lazy { ES6StatementParser(this) }
  override val statementParser: ES6StatementParser<*>
    get() = statementParserDelegate.value

  private val functionParserDelegate = lazy { ES6FunctionParser(this) }
  override val functionParser: ES6FunctionParser<*>
    get() = functionParserDelegate.value

  private val typeParserDelegate = lazy { FlowInJSPsiTypeParser(this) }
  override val typeParser: JSPsiTypeParser<*>
    get() = typeParserDelegate.value

  private val xmlParserDelegate = lazy {
    // The super value is read inside the lazy block, so it is taken on first access.
    if (dialect.hasFeature(JSLanguageFeature.E4X)) JSXXmlTokensParser(this) else super.xmlParser
  }
  override val xmlParser: JSXmlParser
    get() = xmlParserDelegate.value
}
