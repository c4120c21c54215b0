/*
 * Exposes a platform syntax tree node through Fleet's SyntaxNode interface by delegating each call
 * to the wrapped node. Every navigation result is wrapped again with the same language mapper, so
 * a whole tree walked from one adapter stays adapted. Offsets are converted between Long and Int
 * at the boundary.
 */
package ai.grazie.code.insight.psi.fleet

import fleet.com.jetbrains.lang.syntax.SyntaxNode

data class FleetSyntaxNodeAdapter(
    val node: com.intellij.platform.syntax.tree.SyntaxNode,
    val languageMapper: LanguageMapper
) : SyntaxNode {
    override fun childByOffset(offset: Long): SyntaxNode? {
        return node.childByOffset(offset.toInt())?.adapt()
    }

    override fun firstChild(): SyntaxNode? {
        return node.firstChild()?.adapt()
    }

    override fun lastChild(): SyntaxNode? {
        return node.lastChild()?.adapt()
    }

    override fun nextSibling(): SyntaxNode? {
        return node.nextSibling()?.adapt()
    }

    override fun parent(): SyntaxNode? {
        return node.parent()?.adapt()
    }

    override fun prevSibling(): SyntaxNode? {
        return node.prevSibling()?.adapt()
    }

    override val endOffset: Long
        get() = node.endOffset.toLong()
    override val errorMessage: String?
        get() = node.errorMessage
    /**
     * Language is not stored; it is computed on each read by passing the node's element type to
     * the mapper.
     */
    override val language: Any?
        get() = languageMapper.map(node.type)
    override val startOffset: Long
        get() = node.startOffset.toLong()
    override val text: CharSequence
        get() = node.text
    override val type: Any
        get() = node.type

    private fun com.intellij.platform.syntax.tree.SyntaxNode.adapt(): SyntaxNode {
        return FleetSyntaxNodeAdapter(this, languageMapper)
    }
}
