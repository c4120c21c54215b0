/*
 * Presents a platform syntax node through the fleet SyntaxNode interface. Every navigation result
 * is rewrapped with the same language mapper, so a walk over the tree stays within adapters.
 */
package ai.grazie.code.insight.psi.fleet

import com.intellij.platform.syntax.tree.SyntaxNode as FleetSyntaxNode
import fleet.com.jetbrains.lang.syntax.SyntaxNode

/**
 * As a data class, two adapters are equal when they wrap equal nodes with equal mappers, so
 * wrapping the same node twice gives equal values.
 */
data class FleetSyntaxNodeAdapter(
    val node: FleetSyntaxNode,
    val languageMapper: LanguageMapper,
) : SyntaxNode {
    private fun adapt(syntaxNode: FleetSyntaxNode): SyntaxNode = FleetSyntaxNodeAdapter(syntaxNode, languageMapper)

    /**
     * The wrapped node takes Int offsets, so the Long offset is converted before the lookup.
     */
    override fun childByOffset(offset: Long): SyntaxNode? = node.childByOffset(offset.toInt())?.let(::adapt)

    override fun firstChild(): SyntaxNode? = node.firstChild()?.let(::adapt)

    override fun lastChild(): SyntaxNode? = node.lastChild()?.let(::adapt)

    override fun nextSibling(): SyntaxNode? = node.nextSibling()?.let(::adapt)

    override fun parent(): SyntaxNode? = node.parent()?.let(::adapt)

    override fun prevSibling(): SyntaxNode? = node.prevSibling()?.let(::adapt)

    override fun getEndOffset(): Long = node.endOffset

    override fun getErrorMessage(): String? = node.errorMessage

    /**
     * The language is not stored; it is mapped from the node's type on each call.
     */
    override fun getLanguage(): Any? = languageMapper.map(node.type)

    override fun getStartOffset(): Long = node.startOffset

    override fun getText(): CharSequence = node.text

    override fun getType(): Any = node.type
}
