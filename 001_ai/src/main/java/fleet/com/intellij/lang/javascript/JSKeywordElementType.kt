/*
 * Upper-cases the keyword with Locale.ROOT and appends "_KEYWORD", so "if" gets the debug name
 * IF_KEYWORD and prints as JS:IF_KEYWORD.
 */
package fleet.com.intellij.lang.javascript

import java.util.Locale

open class JSKeywordElementType(val keyword: String) : JSElementType(keyword.uppercase(Locale.ROOT) + KEYWORD_POSTFIX) {
  companion object {
    const val KEYWORD_POSTFIX = "_KEYWORD"
  }
}
