// Stand-in for com.intellij.java.syntax.element.JavaDocSyntaxElementType: the node types of Javadoc.
package com.intellij.java.syntax.element

import com.intellij.platform.syntax.SyntaxElementType

object JavaDocSyntaxElementType {
    /** A `/** ... */` comment; it stands first in the declaration it documents. */
    val DOC_COMMENT = SyntaxElementType("DOC_COMMENT")
}
