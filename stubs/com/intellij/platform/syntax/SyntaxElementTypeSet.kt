// Stand-in for com.intellij.platform.syntax.SyntaxElementTypeSet and syntaxElementTypeSetOf: a set of element types.
package com.intellij.platform.syntax

/**
 * A read-only set of element types.
 */
class SyntaxElementTypeSet(private val types: Set<SyntaxElementType>) : Set<SyntaxElementType> by types {
    operator fun plus(other: Set<SyntaxElementType>): SyntaxElementTypeSet = SyntaxElementTypeSet(types + other)

    operator fun plus(type: SyntaxElementType): SyntaxElementTypeSet = SyntaxElementTypeSet(types + type)

    override fun toString(): String = types.toString()
}

fun syntaxElementTypeSetOf(vararg types: SyntaxElementType): SyntaxElementTypeSet = SyntaxElementTypeSet(types.toSet())
