// Helper of the tree-sitter stand-ins for PSI-builder parsers (Go, Rust): builds their ASTNode trees.
package com.intellij.platform.syntax.treesitter

import fleet.com.intellij.lang.ASTNode
import fleet.com.intellij.lang.WhiteSpaceNode
import fleet.com.intellij.psi.TokenType
import fleet.com.intellij.psi.tree.IElementType

/**
 * A node of [type] over `[start, end)` of [text] with [children] in text order; each stretch that no
 * child covers becomes leaves, a whitespace node for each run of whitespace and a token of the type
 * [tokenType] gives for each other run. Empty children are left out.
 */
fun composeAst(
    type: IElementType,
    start: Int,
    end: Int,
    text: CharSequence,
    children: List<ASTNode>,
    tokenType: (CharSequence) -> IElementType,
    errorMessage: String? = null,
): ASTNode {
    val node = ASTNode(type, text, start, end, errorMessage)
    var offset = start
    for (child in children) {
        if (child.endOffset <= child.startOffset || child.startOffset < offset) continue
        if (child.startOffset > offset) astLeaves(text, offset, child.startOffset, tokenType).forEach(node::addChild)
        node.addChild(child)
        offset = child.endOffset
    }
    if (end > offset) astLeaves(text, offset, end, tokenType).forEach(node::addChild)
    return node
}

/** The leaves of `text[start, end)`: whitespace nodes for whitespace runs, tokens of [tokenType] for the other runs. */
fun astLeaves(text: CharSequence, start: Int, end: Int, tokenType: (CharSequence) -> IElementType): List<ASTNode> {
    val leaves = ArrayList<ASTNode>()
    var i = start
    while (i < end) {
        val blank = text[i].isWhitespace()
        var j = i + 1
        while (j < end && text[j].isWhitespace() == blank) j++
        leaves += if (blank) WhiteSpaceNode(TokenType.WHITE_SPACE, text, i, j) else ASTNode(tokenType(text.subSequence(i, j)), text, i, j)
        i = j
    }
    return leaves
}
