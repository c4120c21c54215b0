// Stand-in for com.intellij.platform.syntax.SyntaxLanguage: the language a syntax tree is written in.
package com.intellij.platform.syntax

/**
 * A language known by its id; two languages with the same id are equal.
 */
data class SyntaxLanguage(val id: String)
