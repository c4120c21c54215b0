package fleet.com.intellij.lang.javascript.parsing

import fleet.com.intellij.lang.PsiBuilder

/**
 * Function reference to [ExpressionParser.isFunctionPropertyStart] bound to the given parser.
 */
internal class ExpressionParserParseFunctionPropertyNoMarkerClosure(
  private val parser: ExpressionParser<*>,
) : (PsiBuilder) -> Boolean {
  /**
   * The class name says parse, but this only tests whether a function property starts here and
   * consumes no tokens.
   */
  override fun invoke(builder: PsiBuilder): Boolean = parser.isFunctionPropertyStart(builder)
}
