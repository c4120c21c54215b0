/*
 * Lazily turns each top-level syntax node into a tree of code blocks using a stack-based
 * post-order walk. Each node is pushed together with its parent and stays on the deque until every
 * child from collectChildCodeBlockNodes has been processed. Then extractCodeBlock builds the
 * node's block, and that block's children are the blocks already collected for the node. Each
 * finished block is added to its parent's list. A top-level node's block is yielded only when its
 * type is among the supported types.
 */
package ai.grazie.code.insight.psi.codeblock

import ai.grazie.code.insight.model.BlockTypeOptions
import ai.grazie.code.insight.model.CodeBlockTree

import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal fun <Path : Any> PsiCodeBlockProvider<Path>.collectCodeBlockTreeSequenceImpl(
    topLevelNodes: Sequence<SyntaxNode>,
    typeOptions: BlockTypeOptions
): Sequence<CodeBlockTree> = sequence {
    data class Node(val node: SyntaxNode, val parent: SyntaxNode?)

    for (topNode in topLevelNodes) {
        val remainedNodes = ArrayDeque(listOf(Node(topNode, null)))
        val innerCodeBlockLists: MutableMap<SyntaxNode, MutableList<CodeBlockTree>> = mutableMapOf(topNode to mutableListOf())
        val processedNodes = linkedSetOf<SyntaxNode>()
        // Post-order traversal: a node's code block is built once all of its children are processed
        while (remainedNodes.isNotEmpty()) {
            val (currentNode, parentNode) = remainedNodes.last()
            val innerCodeBlocksOfCurrentNode = innerCodeBlockLists[currentNode]!!
            val unprocessedChildren = collectChildCodeBlockNodes(currentNode).filter {
                it !in processedNodes
            }.toList()
            if (unprocessedChildren.isEmpty()) {
                remainedNodes.removeLast()
                val currentNodeCodeBlocks = extractCodeBlock(currentNode)
                processedNodes.add(currentNode)
                if (currentNodeCodeBlocks != null) {
                    // Children are pushed as a, b, c and finish as c, b, a, so the parent's list
                    // fills in reverse; reversing it restores source order.
                    val blockTree = CodeBlockTree(
                        codeBlock = currentNodeCodeBlocks,
                        child = innerCodeBlocksOfCurrentNode.reversed()
                    )
                    // A top-level node whose type is unsupported has no parent, so its block is
                    // not yielded or passed anywhere.
                    if (topLevelNodes.contains(currentNode) && currentNodeCodeBlocks.blockType in typeOptions.supportedTypes) {
                        yield(blockTree)
                    } else if (parentNode != null) {
                        innerCodeBlockLists[parentNode]?.add(blockTree)
                    }
                }
            } else {
                unprocessedChildren.forEach {
                    remainedNodes.addLast(Node(it, currentNode))
                    innerCodeBlockLists.getOrPut(it) { mutableListOf() }
                }
            }
        }
    }
}
