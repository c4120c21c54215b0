// Stand-in for fleet.com.intellij.lang.ASTNode: a node of the tree a PsiBuilder builds.
package fleet.com.intellij.lang

import fleet.com.intellij.psi.PsiWhiteSpace
import fleet.com.intellij.psi.tree.IElementType

/**
 * A node of [elementType] over [startOffset, endOffset) of [source], with its [children] (none for a token),
 * its [treeParent] and, for an error node, its [errorMessage].
 */
open class ASTNode(
    val elementType: IElementType,
    private val source: CharSequence,
    val startOffset: Int,
    val endOffset: Int,
    val errorMessage: String? = null,
) {
    val children: MutableList<ASTNode> = ArrayList(0)
    var treeParent: ASTNode? = null
        internal set

    val textLength: Int get() = endOffset - startOffset

    val text: String get() = source.subSequence(startOffset, endOffset).toString()

    val firstChildNode: ASTNode? get() = children.firstOrNull()

    val lastChildNode: ASTNode? get() = children.lastOrNull()

    val treeNext: ASTNode? get() = siblingAt(1)

    val treePrev: ASTNode? get() = siblingAt(-1)

    private fun siblingAt(delta: Int): ASTNode? {
        val siblings = treeParent?.children ?: return null
        return siblings.getOrNull(siblings.indexOfFirst { it === this } + delta)
    }

    fun addChild(child: ASTNode) {
        child.treeParent = this
        children.add(child)
    }

    /** The tree as indented lines of "TYPE [start,end)", for tests and debugging. */
    fun dump(): String = buildString { dumpTo(this, 0) }

    private fun dumpTo(out: StringBuilder, depth: Int) {
        out.append("  ".repeat(depth)).append(elementType).append(" [").append(startOffset).append(',').append(endOffset).append(")\n")
        children.forEach { it.dumpTo(out, depth + 1) }
    }

    override fun toString(): String = "$elementType[$startOffset,$endOffset)"
}

/** A whitespace token node. */
class WhiteSpaceNode(elementType: IElementType, source: CharSequence, startOffset: Int, endOffset: Int) :
    ASTNode(elementType, source, startOffset, endOffset), PsiWhiteSpace
