/*
 * Interface for spotting and parsing XML tags; DUMMY never recognizes a tag start and never parses
 * a tag.
 */
package fleet.com.intellij.lang.javascript.parsing

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.util.containers.Stack

interface JSXmlParser {
  fun isXmlTagStart(currentToken: IElementType?): Boolean
  fun parseTag(names: Stack<String>): Boolean

  companion object {
    val DUMMY: JSXmlParser = object : JSXmlParser {
      override fun isXmlTagStart(currentToken: IElementType?): Boolean = false

      override fun parseTag(names: Stack<String>): Boolean = false
    }
  }
}
