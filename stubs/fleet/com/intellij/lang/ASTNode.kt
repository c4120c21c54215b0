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
        private set
    private var indexInParent = -1

    val text: String get() = source.subSequence(startOffset, endOffset).toString()

    val treeNext: ASTNode? get() = siblingAt(1)

    val treePrev: ASTNode? get() = siblingAt(-1)

    private fun siblingAt(delta: Int): ASTNode? = treeParent?.children?.getOrNull(indexInParent + delta)

    fun addChild(child: ASTNode) {
        child.treeParent = this
        child.indexInParent = children.size
        children.add(child)
    }

    override fun toString(): String = "$elementType[$startOffset,$endOffset)"
}

/** A whitespace token node. */
class WhiteSpaceNode(elementType: IElementType, source: CharSequence, startOffset: Int, endOffset: Int) :
    ASTNode(elementType, source, startOffset, endOffset), PsiWhiteSpace
