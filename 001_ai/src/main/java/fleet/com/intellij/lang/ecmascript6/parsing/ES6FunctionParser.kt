/*
 * Extends the base function parser with async functions, decorators, export and accessor
 * modifiers, and async arrow functions. parseAttributesList records a consumed async keyword in
 * builder user data. parseFunctionNoMarker then reads and clears that flag, makes it the async
 * context of the function it parses, and restores the outer context afterwards. Arrow functions
 * parse their own optional async modifier and save and restore the parsing context around the body
 * in the same way. Trailing commas in parameter and argument lists are allowed.
 */
package fleet.com.intellij.lang.ecmascript6.parsing

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.javascript.parsing.FunctionParser
import fleet.com.intellij.lang.javascript.parsing.JSParsingContextUtil
import fleet.com.intellij.lang.javascript.parsing.JavaScriptParser
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructure
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructureLeaf
import fleet.com.intellij.openapi.util.Key
import fleet.com.intellij.psi.tree.IElementType

import java.util.EnumSet

open class ES6FunctionParser<T : JavaScriptParser>(parser: T) : FunctionParser<T>(parser) {
  override fun parseFunctionNoMarker(context: Context, functionMarker: PsiBuilder.Marker): Boolean {

    val wasAsync = checkModifierAndSaveAsync()

    // The async flag is installed before the body is parsed, so await parsing in the expression
    // parser sees it.
    val result = super.parseFunctionNoMarker(context, functionMarker)

    // Restores the enclosing function's async context once this function is done.
    restoreAsync(wasAsync)

    return result
  }

  override fun hasSupportDecorators(): Boolean {
    return true
  }

  override fun isFunctionDeclarationStart(): Boolean {
    val tokenType = builder.tokenType
    return tokenType === JSTokenTypes.FUNCTION_KEYWORD ||
           tokenType === JSTokenTypes.ASYNC_KEYWORD && builder.lookAhead(1) === JSTokenTypes.FUNCTION_KEYWORD
  }

  override fun parseAttributesList(): Boolean {
    // A leading [ is not treated as an attribute list.
    if (builder.tokenType === JSTokenTypes.LBRACKET) return false

    val modifierList = builder.mark()
    val hadAttributes = tryParseES7Decorators()
    // For export default, only the decorators before it are put in this modifier list.
    if (hadAttributes && parser.statementParser.isExportDefault) {
      modifierList.done(attributeListElementType)
      return true
    }
    var hadExport = false
    if (builder.tokenType === JSTokenTypes.EXPORT_KEYWORD) {
      hadExport = true
      builder.advanceLexer()
    }
    // Decorators are accepted after export only when none came before it.
    if (!hadAttributes) tryParseES7Decorators()
    if (builder.tokenType === JSTokenTypes.ASYNC_KEYWORD) {
      builder.advanceLexer()
      // The flag is picked up by the next parseFunctionNoMarker call.
      builder.putUserData(HAD_ASYNC_MODIFIER_KEY, true)
    }
    if (!hadExport &&
        // get/set followed by a property name is taken as an accessor modifier
        JSTokenTypes.GET_SET.contains(builder.tokenType) &&
        parser.expressionParser.isPropertyNameStart(builder.lookAhead(1))
    ) {
      builder.advanceLexer()
    }

    modifierList.done(attributeListElementType)
    // Returns true even when no modifier was found, closing an empty attribute list.
    return true
  }

  override fun parseArrowFunctionWithoutModifiers(arrowFunction: PsiBuilder.Marker): Boolean {
    val modifiers = parseArrowFunctionAttributeList()
    val savedContext = JSParsingContextUtil.saveAndUpdateParsingContext(modifiers, builder)
    val result = super.parseArrowFunctionWithoutModifiers(arrowFunction)
    JSParsingContextUtil.restoreParsingContext(savedContext, builder)
    return result
  }

  override fun isValidFirstParameterStart(next: IElementType?): Boolean {
    if (!super.isValidFirstParameterStart(next)) return false
    if (next == JSTokenTypes.ASYNC_KEYWORD) {
      // async followed by ( or * is not taken as a parameter
      val nextLookAhead = builder.lookAhead(2)
      // For example, in "(async (" or "(async *" the async is not taken as a parameter.
      return nextLookAhead !== JSTokenTypes.LPAR && nextLookAhead !== JSTokenTypes.MULT
    }
    return true
  }

  protected fun parseArrowFunctionAttributeList(): EnumSet<JSModifiersStructure.JSModifiersParseResult> {
    val structure = ARROW_FUNCTION_MODIFIERS
    // async is taken as a modifier only when followed by ( or an identifier name, so an arrow
    // function with a lone parameter named async still parses.
    return parser.parseModifiers(structure, false) { it -> isAcceptableLambdaTokenAfterAsync(it.tokenType) }
  }

  protected open fun isAcceptableLambdaTokenAfterAsync(tokenType: IElementType?): Boolean {
    return tokenType === JSTokenTypes.LPAR || parser.isIdentifierName(tokenType)
  }

  override fun allowLastCommaInParameterAndArgumentList(): Boolean {
    return true
  }

  /**
   * Reads and clears the pending async flag so it applies to just one function. It installs the
   * flag as the current context and returns the previous context for restoreAsync.
   */
  private fun checkModifierAndSaveAsync(): Boolean {

    val hadAsyncModifier: Boolean = builder.getUserData(HAD_ASYNC_MODIFIER_KEY) == true
    builder.putUserData(HAD_ASYNC_MODIFIER_KEY, null)

    val wasAsync = JSParsingContextUtil.isAsyncContext(builder)
    builder.putUserData(JSParsingContextUtil.ASYNC_METHOD_KEY, hadAsyncModifier)
    return wasAsync
  }

  private fun restoreAsync(wasAsync: Boolean?) {
    builder.putUserData(JSParsingContextUtil.ASYNC_METHOD_KEY, wasAsync)
  }

  companion object {
    @JvmField
    val HAD_ASYNC_MODIFIER_KEY: Key<Boolean> = Key.create("js.asyncModifier")

    private val ARROW_FUNCTION_MODIFIERS: JSModifiersStructure =
      JSModifiersStructureLeaf(JSTokenTypes.ASYNC_KEYWORD, false)
  }
}
