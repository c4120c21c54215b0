// Stand-in for com.intellij.platform.syntax.SyntaxElementType: the kind of a token or of a node in a syntax tree.
package com.intellij.platform.syntax

/**
 * An element type, compared by identity; [toString] gives its debug name.
 */
open class SyntaxElementType(val debugName: String) {
    override fun toString(): String = debugName
}
