// Stand-in for the walks over fleet.com.jetbrains.lang.syntax.SyntaxNode: children, descendants, ancestors, child lookups.
package fleet.com.jetbrains.lang.syntax

/** The children, first to last. */
fun SyntaxNode.children(): Sequence<SyntaxNode> = generateSequence(firstChild()) { it.nextSibling() }

/** The children, last to first. */
fun SyntaxNode.childrenBackward(): Sequence<SyntaxNode> = generateSequence(lastChild()) { it.prevSibling() }

/**
 * This node and the nodes below it in text order (pre-order). A node for which [filter] is false is
 * still given, but nothing below it is.
 */
fun SyntaxNode.descendants(filter: (SyntaxNode) -> Boolean = { true }): Sequence<SyntaxNode> = sequence {
    val stack = ArrayDeque(listOf(this@descendants))
    while (stack.isNotEmpty()) {
        val node = stack.removeLast()
        yield(node)
        if (filter(node)) stack.addAll(node.childrenBackward())
    }
}

/** This node and, going down, each child that holds [offset]: the path from here to the leaf at it. */
fun SyntaxNode.descendantsByOffset(offset: Long): Sequence<SyntaxNode> =
    generateSequence(this) { it.childByOffset(offset) }

fun SyntaxNode.descendantsByOffset(offset: Int): Sequence<SyntaxNode> = descendantsByOffset(offset.toLong())

/** This node (unless [strict]) and then its parent, its parent's parent, up to the root. */
fun SyntaxNode.ancestors(strict: Boolean = false): Sequence<SyntaxNode> =
    generateSequence(if (strict) parent() else this) { it.parent() }

fun SyntaxNode.findFirstChild(type: Any): SyntaxNode? = children().firstOrNull { it.type == type }

fun SyntaxNode.findFirstChild(predicate: (SyntaxNode) -> Boolean): SyntaxNode? = children().firstOrNull(predicate)

fun SyntaxNode.findLastChild(type: Any): SyntaxNode? = childrenBackward().firstOrNull { it.type == type }
