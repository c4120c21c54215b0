// Stand-in for com.intellij.java.syntax.element.JavaDocSyntaxTokenTypes: the token types inside Javadoc.
package com.intellij.java.syntax.element

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.syntaxElementTypeSetOf

/**
 * A doc comment is parsed here as one DOC_COMMENT leaf, so no tree holds these tokens; the set is
 * for callers that skip them.
 */
object JavaDocSyntaxTokenTypes {
    val allJavaDocTypes: SyntaxElementTypeSet = syntaxElementTypeSetOf(
        *listOf("DOC_COMMENT_START", "DOC_COMMENT_END", "DOC_COMMENT_DATA", "DOC_SPACE", "DOC_COMMENT_LEADING_ASTERISKS", "DOC_TAG_NAME")
            .map { SyntaxElementType(it) }.toTypedArray()
    )
}
