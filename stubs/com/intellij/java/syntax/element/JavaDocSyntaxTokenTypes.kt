// Stand-in for com.intellij.java.syntax.element.JavaDocSyntaxTokenTypes: the token types inside Javadoc.
package com.intellij.java.syntax.element

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.syntaxElementTypeSetOf

/**
 * The tokens of a doc comment: its `/**` start, `*/` end, the asterisks that lead its lines and
 * the words between.
 */
object JavaDocSyntaxTokenTypes {
    val DOC_COMMENT_START = SyntaxElementType("DOC_COMMENT_START")
    val DOC_COMMENT_END = SyntaxElementType("DOC_COMMENT_END")
    val DOC_COMMENT_DATA = SyntaxElementType("DOC_COMMENT_DATA")
    val DOC_COMMENT_LEADING_ASTERISKS = SyntaxElementType("DOC_COMMENT_LEADING_ASTERISKS")

    /**
     * Four types here; the real set adds tag tokens.
     */
    val allJavaDocTypes: SyntaxElementTypeSet =
        syntaxElementTypeSetOf(DOC_COMMENT_START, DOC_COMMENT_END, DOC_COMMENT_DATA, DOC_COMMENT_LEADING_ASTERISKS)
}
