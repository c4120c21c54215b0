// Stand-in for fleet.com.intellij.lang.WhitespacesAndCommentsBinder: decides which whitespace and comments at a node edge belong to it.
package fleet.com.intellij.lang

import fleet.com.intellij.psi.tree.IElementType

/**
 * Given the whitespace and comment [tokens] next to a node edge (in text order), gives the index in them
 * where the node starts (left edge) or ends (right edge); [getter] gives a token's text by index.
 */
fun interface WhitespacesAndCommentsBinder {
    fun getEdgePosition(tokens: List<IElementType>, atStreamEdge: Boolean, getter: (Int) -> CharSequence): Int
}
