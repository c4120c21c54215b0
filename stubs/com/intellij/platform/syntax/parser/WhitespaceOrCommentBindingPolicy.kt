// Stand-in for com.intellij.platform.syntax.parser.WhitespaceOrCommentBindingPolicy: where edge comments of a node go.
package com.intellij.platform.syntax.parser

import com.intellij.platform.syntax.SyntaxElementType

/**
 * True when the comments right before a node of [elementType] belong to that node (a doc comment
 * before a method, say); otherwise they stay with the enclosing node.
 */
fun interface WhitespaceOrCommentBindingPolicy {
    fun bindsPrecedingComments(elementType: SyntaxElementType): Boolean
}
