// Stand-in for com.intellij.platform.syntax.util.language.SyntaxElementLanguageProvider: the languages of an element type.
package com.intellij.platform.syntax.util.language

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.SyntaxLanguage

fun interface SyntaxElementLanguageProvider {
    fun getLanguages(elementType: SyntaxElementType): Sequence<SyntaxLanguage>
}
