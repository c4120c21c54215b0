/*
 * Builds the TypeScript parser by plugging TypeScript-specific expression, statement, function,
 * type and JSX parsers into the ES6 parser. Each sub-parser is created lazily on first access and
 * receives this parser, so sub-parsers can reach one another through it. The one-argument
 * constructor defaults the dialect to TypeScript. Identifier checks use the TypeScript identifier
 * token set.
 */
package fleet.com.intellij.lang.javascript.ecmascript6.parsing

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.ecmascript6.parsing.ES6Parser
import fleet.com.intellij.lang.javascript.JSKeywordSets
import fleet.com.intellij.lang.javascript.JSLanguageDialect
import fleet.com.intellij.lang.javascript.JavaScriptSupportLoader
import fleet.com.intellij.lang.javascript.parsing.JSXmlParser
import fleet.com.intellij.psi.tree.IElementType

open class TypeScriptParser : ES6Parser {
    constructor(dialect: JSLanguageDialect, builder: PsiBuilder) : super(dialect, builder)
    constructor(builder: PsiBuilder) : this(JavaScriptSupportLoader.TYPESCRIPT, builder)

    override val expressionParser: TypeScriptExpressionParser by lazy {
        TypeScriptExpressionParser(this)
    }
    override val statementParser: TypeScriptStatementParser by lazy {
        TypeScriptStatementParser(this)
    }
    override val functionParser: TypeScriptFunctionParser by lazy {
        TypeScriptFunctionParser(this)
    }
    override val typeParser: TypeScriptPsiTypeParser<*> by lazy {
        TypeScriptPsiTypeParser(this)
    }
    override val xmlParser: JSXmlParser by lazy {
        TypeScriptXmlTokensParser(this)
    }

    override fun isIdentifierToken(tokenType: IElementType?): Boolean {
        return JSKeywordSets.TS_IDENTIFIERS_TOKENS_SET.contains(tokenType)
    }
}
