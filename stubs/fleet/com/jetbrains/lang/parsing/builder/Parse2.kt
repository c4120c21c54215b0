// Stand-in for fleet.com.jetbrains.lang.parsing.builder.parse2: runs a PSI-builder parser and hands its tree on as syntax nodes.
package fleet.com.jetbrains.lang.parsing.builder

import fleet.com.intellij.lang.ASTNode
import fleet.com.intellij.psi.FleetPsiParser
import fleet.com.jetbrains.lang.syntax.SyntaxNode

/** Parses [text] with [parser]; the node types are the parser's own element types. */
fun parse2(parser: FleetPsiParser, text: CharSequence): SyntaxNode = AstSyntaxNode(parser.parse(text), null, 0)

private class AstSyntaxNode(private val node: ASTNode, private val parent: AstSyntaxNode?, private val index: Int) : SyntaxNode {
    private val children: List<AstSyntaxNode> by lazy { node.children.mapIndexed { i, child -> AstSyntaxNode(child, this, i) } }

    override val type: Any get() = node.elementType
    override val language: Any? get() = node.elementType.language
    override val startOffset: Long get() = node.startOffset.toLong()
    override val endOffset: Long get() = node.endOffset.toLong()
    override val text: CharSequence get() = node.text
    override val errorMessage: String? get() = node.errorMessage

    override fun parent(): SyntaxNode? = parent
    override fun firstChild(): SyntaxNode? = children.firstOrNull()
    override fun lastChild(): SyntaxNode? = children.lastOrNull()
    override fun nextSibling(): SyntaxNode? = parent?.children?.getOrNull(index + 1)
    override fun prevSibling(): SyntaxNode? = parent?.children?.getOrNull(index - 1)
    override fun childByOffset(offset: Long): SyntaxNode? = children.firstOrNull { offset >= it.startOffset && offset < it.endOffset }
    override fun toString(): String = node.toString()
}
