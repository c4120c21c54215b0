/*
 * Builds a parser from the default PSI parser and the JavaScript parser definition.
 */
package fleet.com.intellij.javascript

import fleet.com.intellij.lang.javascript.JavascriptParserDefinition
import fleet.com.intellij.psi.DefaultPsiParser

class JsxPsiParser : DefaultPsiParser(JavascriptParserDefinition())
