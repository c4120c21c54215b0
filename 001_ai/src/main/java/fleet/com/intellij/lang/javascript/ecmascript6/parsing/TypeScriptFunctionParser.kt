/*
 * Parses the TypeScript-only parts of function syntax on top of the ES6 function parser:
 * decorators and modifiers before functions and parameters, an optional `?` after a parameter
 * name, `this` as a parameter name, and `<` after `async` for generic arrows. It also gives
 * functions, parameters and parameter lists their TypeScript element types. The parsers share
 * state through builder user data. parseAttributesList stores a `declare` or `async` modifier
 * there, and parseFunctionNoMarker defaults the methods-emptiness value for the call it wraps.
 */
package fleet.com.intellij.lang.javascript.ecmascript6.parsing

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.ecmascript6.parsing.ES6FunctionParser
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.javascript.parsing.FunctionParser
import fleet.com.intellij.lang.typescript.BasicTypeScriptElementTypes
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet

import kotlin.jvm.JvmField

open class TypeScriptFunctionParser(parser: TypeScriptParser) : ES6FunctionParser<TypeScriptParser>(parser) {
  override fun parseParameterAttributeList() {
    val attrList = builder.mark()
    if (builder.tokenType === JSTokenTypes.AT) {
      tryParseES7Decorators()
    }
    // A modifier is consumed only when the next token is an identifier, so in `(readonly)` or
    // `(public: string)` the keyword stays as the parameter name, while in `(public x)` it joins
    // the attribute list.
    while (FUNCTION_PARAMETER_MODIFIERS.contains(builder.tokenType)) {
      val ahead = builder.lookAhead(1)
      if (!isIdentifierToken(ahead)) break
      builder.advanceLexer()
    }
    attrList.done(attributeListElementType)
  }

  override val parameterType: IElementType get() {
    return BasicTypeScriptElementTypes.TYPESCRIPT_PARAMETER
  }

  override val functionExpressionElementType: IElementType get() {
    return JSElementTypes.TYPESCRIPT_FUNCTION_EXPRESSION
  }

  override val functionDeclarationElementType: IElementType get() {
    return JSElementTypes.TYPESCRIPT_FUNCTION
  }

  override fun parseAttributesList(): Boolean {
    // A leading `[` returns false before any marker is opened, so nothing is consumed and the
    // caller parses it instead.
    if (builder.tokenType === JSTokenTypes.LBRACKET) {
      return false
    }

    val attrList = builder.mark()
    val hadAttributes = tryParseES7Decorators()
    // For decorated `export default` or global module export declarations, the list closes right
    // after the decorators, and any modifiers are left unconsumed.
    if (hadAttributes && (parser.statementParser.isExportDefault || parser.statementParser.isGlobalModuleExport)) {
      attrList.done(attributeListElementType)
      return true
    }
    while (JSTokenTypes.MODIFIERS.contains(builder.tokenType) ||
           builder.tokenType === JSTokenTypes.GET_KEYWORD || (builder.tokenType === JSTokenTypes.SET_KEYWORD) || (builder.tokenType === JSTokenTypes.MULT)
           || TypeScriptStatementParser.isConstEnum(builder)) {
      if (builder.tokenType === JSTokenTypes.DECLARE_KEYWORD) {
        // The non-null ALWAYS value set here is left in place by parseFunctionNoMarker, which only
        // fills in POSSIBLY when the key is unset.
        builder.putUserData(FunctionParser.methodsEmptinessKey, MethodEmptiness.ALWAYS)
      }
      else if (builder.tokenType === JSTokenTypes.ASYNC_KEYWORD) {
        builder.putUserData(ES6FunctionParser.HAD_ASYNC_MODIFIER_KEY, true)
      }

      val lookAhead = builder.lookAhead(1)
      // A modifier-like token followed by `(` is a member name, as in `get()` or `async()`, so the
      // loop stops before consuming it.
      if (lookAhead === JSTokenTypes.LPAR) break

      builder.advanceLexer()
      // Decorators after a modifier are parsed only when none came before the modifiers.
      if (builder.tokenType === JSTokenTypes.AT && !hadAttributes) {
        tryParseES7Decorators()
      }
    }

    attrList.done(attributeListElementType)
    return true
  }

  /**
   * Any existing emptiness value is kept, POSSIBLY is supplied only when there is none, and the
   * finally block restores the previous value, even null, so the setting cannot leak past this
   * function into its neighbours, even if parsing throws.
   */
  override fun parseFunctionNoMarker(context: Context, functionMarker: PsiBuilder.Marker): Boolean {
    val methodsEmptiness = builder.getUserData(FunctionParser.methodsEmptinessKey)
    try {
      if (methodsEmptiness == null) {
        builder.putUserData(FunctionParser.methodsEmptinessKey, MethodEmptiness.POSSIBLY)
      }
      return super.parseFunctionNoMarker(context, functionMarker)
    }
    finally {
      builder.putUserData(FunctionParser.methodsEmptinessKey, methodsEmptiness)
    }
  }

  override fun parseParameterOptionalMark() {
    if (builder.tokenType === JSTokenTypes.QUEST) {
      builder.advanceLexer()
    }
  }

  override fun isParameterName(allowPropertyNameAsIdentifier: Boolean, tokenType: IElementType?): Boolean {
    // Accepts `this` as a parameter name, as in `function f(this: Window)`.
    if (tokenType === JSTokenTypes.THIS_KEYWORD)
      return true
    return super.isParameterName(allowPropertyNameAsIdentifier, tokenType)
  }

  override val parameterListElementType: IElementType get() {
    return BasicTypeScriptElementTypes.TYPESCRIPT_PARAMETER_LIST
  }

  override fun isAcceptableLambdaTokenAfterAsync(tokenType: IElementType?): Boolean {
    // Adds `<` so that a generic async arrow such as `async <T>(x: T) => x` is parsed as a lambda.
    return super.isAcceptableLambdaTokenAfterAsync(tokenType) || tokenType == JSTokenTypes.LT
  }

  companion object {
    @JvmField
    val VISIBILITY_MODIFIERS: TokenSet = TokenSet.andNot(JSTokenTypes.ACCESS_MODIFIERS, TokenSet.create(JSTokenTypes.INTERNAL_KEYWORD))

    /**
     * Adds `readonly` and `override`; parseParameterAttributeList reads this set for parameter
     * modifiers.
     */
    private val FUNCTION_PARAMETER_MODIFIERS: TokenSet = TokenSet.orSet(VISIBILITY_MODIFIERS, TokenSet.create(JSTokenTypes.READONLY_KEYWORD, JSTokenTypes.OVERRIDE_KEYWORD))
  }
}
