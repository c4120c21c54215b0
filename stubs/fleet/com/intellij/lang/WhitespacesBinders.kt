// Stand-in for fleet.com.intellij.lang.WhitespacesBinders: the usual edge binders.
package fleet.com.intellij.lang

import fleet.com.intellij.psi.tree.TokenSet

object WhitespacesBinders {
    /** Leaves all whitespace and comments before a node outside of it. */
    @JvmField
    val DEFAULT_LEFT_BINDER = WhitespacesAndCommentsBinder { tokens, _, _ -> tokens.size }

    /** Leaves all whitespace and comments after a node outside of it. */
    @JvmField
    val DEFAULT_RIGHT_BINDER = WhitespacesAndCommentsBinder { _, _, _ -> 0 }

    /** Takes into the node the comments of [commentTypes] that follow it on its last line. */
    @JvmStatic
    fun trailingCommentsBinder(commentTypes: TokenSet) = WhitespacesAndCommentsBinder { tokens, _, getter ->
        var end = 0
        for (i in tokens.indices) {
            if (tokens[i] in commentTypes) end = i + 1
            else if (getter(i).contains('\n')) break
        }
        end
    }
}
