// Stand-in for com.intellij.platform.syntax.SyntaxElementTypeSet and syntaxElementTypeSetOf: a set of element types.
package com.intellij.platform.syntax

/**
 * A read-only set of element types.
 */
class SyntaxElementTypeSet(private val types: Set<SyntaxElementType>) : Set<SyntaxElementType> by types {
    override fun toString(): String = types.toString()
}

fun syntaxElementTypeSetOf(vararg types: SyntaxElementType): SyntaxElementTypeSet = SyntaxElementTypeSet(types.toSet())
