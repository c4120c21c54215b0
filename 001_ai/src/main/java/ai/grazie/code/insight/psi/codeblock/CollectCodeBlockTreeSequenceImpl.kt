/*
 * Turns each top-level syntax node into a tree of code blocks with an iterative depth-first walk
 * that uses an explicit stack instead of recursion. Each node gets a list that collects the blocks
 * found beneath it. A top-level node's block is emitted only when its type is in the supported
 * set.
 */
package ai.grazie.code.insight.psi.codeblock

import ai.grazie.code.insight.model.BlockTypeOptions
import ai.grazie.code.insight.model.CodeBlockTree

import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal fun <Path> PsiCodeBlockProvider<Path>.collectCodeBlockTreeSequenceImpl(
    topLevelNodes: Sequence<SyntaxNode>,
    typeOptions: BlockTypeOptions
): Sequence<CodeBlockTree> = sequence {
    data class Node(val node: SyntaxNode, val parent: SyntaxNode?)

    for (topNode in topLevelNodes) {
        /**
         * Works as a stack. The last entry is inspected and is popped only after all its children
         * are finished.
         */
        val remainedNodes = ArrayDeque(listOf(Node(topNode, null)))
        val innerCodeBlockLists = mutableMapOf(topNode to mutableListOf<CodeBlockTree>())
        val processedNodes = mutableSetOf<SyntaxNode>()

        // Post-order walk: a node's block is built only after all of its child blocks are collected
        while (remainedNodes.isNotEmpty()) {
            val (currentNode, parentNode) = remainedNodes.last()
            // The lookup cannot miss, because every node gets a list at the moment it is pushed.
            val currentInnerCodeBlockList = innerCodeBlockLists[currentNode]!!

            // Finished children are filtered out, so on its second visit a node sees an empty list
            // and is popped.
            val unprocessedChildren = collectChildCodeBlockNodes(currentNode)
                .filter { it !in processedNodes }
                .toList()

            if (unprocessedChildren.isEmpty()) {
                remainedNodes.removeLast()

                val codeBlock = extractCodeBlock(currentNode)
                processedNodes += currentNode

                if (codeBlock != null) {
                    // Children are pushed in order but finished last first. For children B and C,
                    // the parent's list holds [C, B], and reversing it restores [B, C].
                    val blockTree = CodeBlockTree(codeBlock, currentInnerCodeBlockList.reversed())

                    if (currentNode in topLevelNodes && codeBlock.type in typeOptions.supportedTypes) {
                        yield(blockTree)
                    } else if (parentNode != null) {
                        innerCodeBlockLists[parentNode]?.add(blockTree)
                    }
                }
            } else {
                unprocessedChildren.forEach { child ->
                    remainedNodes.addLast(Node(child, currentNode))
                    innerCodeBlockLists.getOrPut(child) { mutableListOf() }
                }
            }
        }
    }
}
