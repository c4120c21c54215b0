/*
 * Function parser for the JSX dialect that enables colon type-cast support on top of the ES6 base.
 */
package fleet.com.intellij.lang.javascript.ecmascript6.parsing.jsx

import fleet.com.intellij.lang.ecmascript6.parsing.ES6FunctionParser

open class JSXFunctionParser<T : JSXParser>(parser: T) : ES6FunctionParser<T>(parser) {
  override fun supportsColonTypeCast(): Boolean {
    return true
  }
}
