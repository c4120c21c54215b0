/*
 * Extension helpers over syntax nodes: tree walks, offset lookups, ancestor and element-type
 * tests, and an adapter that lets an offset-keyed resolver accept nodes.
 */
package ai.grazie.code.insight.psi

import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.model.SourcePosition
import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.SyntaxElementTypeSet
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import kotlinx.coroutines.flow.Flow

/**
 * Pre-order walk in which each node is visited before its filter is checked, so a node rejected by
 * filtering is still visited but its children are skipped.
 */
fun SyntaxNode.visitDescendants(filtering: (SyntaxNode) -> Boolean = { true }, visit: (SyntaxNode) -> Unit) {
    visit(this)

    if (!filtering(this)) return
    for (child in children()) {
        child.visitDescendants(filtering, visit)
    }
}

/**
 * Descends into the first child containing the offset until it reaches a leaf, and returns null
 * when nothing contains the offset. Ranges are half-open, so an offset equal to the root's end
 * offset gives null.
 */
fun SyntaxNode.findLeaf(offset: Int): SyntaxNode? {
    if (children().none()) {
        if (offset.isInside(this)) {
            return this
        }
        return null
    }

    return children()
        .firstOrNull { child ->
            offset.isInside(child)
        }
        ?.findLeaf(offset)
}

fun SyntaxNode.isRoot() = parent() == null

fun SyntaxNode.findRoot(): SyntaxNode {
    var node = this
    while (!node.isRoot()) {
        // The non-null assertion holds because isRoot has just reported that a parent exists.
        node = node.parent()!!
    }

    return node
}

val SyntaxNode.startOffsetAsInt: Int
    get() = startOffset.toInt()

val SyntaxNode.endOffsetAsInt: Int
    get() = endOffset.toInt()

val SyntaxNode.textAsStr: String
    get() = text.toString()

/**
 * Both bounds are inclusive, so a node counts as inside itself.
 */
infix fun SyntaxNode.isInside(node: SyntaxNode) = node.startOffset <= startOffset && endOffset <= node.endOffset

infix fun Int.isInside(node: SyntaxNode) = node.startOffset <= this && this < node.endOffset

infix fun SyntaxNode?.elementTypeIn(tokenSet: SyntaxElementTypeSet): Boolean =
    this?.type
        .let { it as? SyntaxElementType }
        ?.let { elementType ->
            tokenSet.contains(elementType)
        }
        ?: false

/**
 * The same test for the PSI-builder element types of the JavaScript and TypeScript parser.
 */
fun SyntaxNode?.elementTypeIn(tokenSet: TokenSet): Boolean = (this?.type as? IElementType)?.let { it in tokenSet } ?: false

/**
 * Checks the node itself first and then each ancestor in turn; a null receiver returns false.
 */
fun SyntaxNode?.isInheritorOfAny(elementTypes: SyntaxElementTypeSet): Boolean {
    var node = this
    while (node != null) {
        if (node.elementTypeIn(elementTypes)) return true

        node = node.parent()
    }

    return false
}

/**
 * Wraps an offset-keyed resolver so it can resolve a node by passing the node's start offset;
 * applicability is delegated unchanged.
 */
fun <Path> ResolveProvider<Path, Long>.useNodeStartOffsetAsReference(): ResolveProvider<Path, SyntaxNode> {
    val resolveProviderByOffset = this
    return object : ResolveProvider<Path, SyntaxNode> {
        override suspend fun isApplicable(path: Path): Boolean =
            resolveProviderByOffset.isApplicable(path)

        override suspend fun resolve(path: Path, reference: SyntaxNode): Flow<SourcePosition<Path>> =
            resolveProviderByOffset.resolve(path, reference.startOffset)
    }
}
