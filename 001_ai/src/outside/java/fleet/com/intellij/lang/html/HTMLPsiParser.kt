/*
 * A DefaultPsiParser built around a new HTMLParserDefinition.
 */
package fleet.com.intellij.lang.html

import fleet.com.intellij.psi.DefaultPsiParser

class HTMLPsiParser() : DefaultPsiParser(HTMLParserDefinition())
