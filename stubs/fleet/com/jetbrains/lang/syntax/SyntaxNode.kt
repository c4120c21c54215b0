// Stand-in for fleet.com.jetbrains.lang.syntax.SyntaxNode: the syntax-tree node every language feature walks.
package fleet.com.jetbrains.lang.syntax

/**
 * A node of a parsed text: its element [type], its [language], its range [startOffset, endOffset)
 * in the text and that [text], and navigation to its parent, siblings and children.
 */
interface SyntaxNode {
    val type: Any
    val language: Any?
    val startOffset: Long
    val endOffset: Long
    val text: CharSequence
    val errorMessage: String?

    fun parent(): SyntaxNode?

    fun firstChild(): SyntaxNode?

    fun lastChild(): SyntaxNode?

    fun nextSibling(): SyntaxNode?

    fun prevSibling(): SyntaxNode?

    /** The child whose range holds [offset], or null. */
    fun childByOffset(offset: Long): SyntaxNode?
}
