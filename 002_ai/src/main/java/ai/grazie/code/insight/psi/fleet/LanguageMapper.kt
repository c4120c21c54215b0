/*
 * Single-method interface that turns a syntax element type into a language value, or null.
 */
package ai.grazie.code.insight.psi.fleet

import com.intellij.platform.syntax.SyntaxElementType

fun interface LanguageMapper {
    fun map(language: SyntaxElementType): Any?
}
