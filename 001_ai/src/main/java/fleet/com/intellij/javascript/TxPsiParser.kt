/*
 * Builds a parser from the default PSI parser and the TypeScript parser definition.
 */
package fleet.com.intellij.javascript

import fleet.com.intellij.lang.javascript.dialects.TypeScriptParserDefinition
import fleet.com.intellij.psi.DefaultPsiParser

class TxPsiParser : DefaultPsiParser(TypeScriptParserDefinition())
