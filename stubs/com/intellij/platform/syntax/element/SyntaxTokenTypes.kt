// Stand-in for com.intellij.platform.syntax.element.SyntaxTokenTypes: the element types shared by all languages.
package com.intellij.platform.syntax.element

import com.intellij.platform.syntax.SyntaxElementType

object SyntaxTokenTypes {
    /** Whitespace; also the type of the leaves that fill gaps a parser leaves between nodes. */
    val WHITE_SPACE = SyntaxElementType("WHITE_SPACE")

    /** A node the parser marked as an error; its node carries the message. */
    val ERROR_ELEMENT = SyntaxElementType("ERROR_ELEMENT")
}
