// Stand-in for fleet.com.intellij.psi.tree.IReparseableElementType: a lazy node type that may be reparsed alone.
package fleet.com.intellij.psi.tree

import fleet.com.intellij.lang.Language
import fleet.com.intellij.psi.ITokenSequence

/** A lazily parsed node type that tells whether an edited text can be reparsed as one node of it. */
open class IReparseableElementType(debugName: String, language: Language?) : ILazyParseableElementType(debugName, language) {
    constructor(debugName: String) : this(debugName, null)

    open fun isParsable(parentType: IElementType?, buffer: CharSequence, tokenSequence: ITokenSequence, startLexeme: Int, lexemeCount: Int): Boolean = false

    /** True when the tokens from [start] on, [count] of them, open with [lbrace], close with [rbrace] and never close more than they opened. */
    protected fun hasProperBraceBalance(tokens: ITokenSequence, start: Int, count: Int, lbrace: IElementType, rbrace: IElementType): Boolean {
        if (count == 0 || tokens.getTokenType(start) !== lbrace) return false
        var balance = 0
        for (i in start until start + count) {
            val type = tokens.getTokenType(i)
            if (type === lbrace) balance++
            else if (type === rbrace) {
                balance--
                if (balance == 0 && i != start + count - 1) return false
            }
            if (balance < 0) return false
        }
        return balance == 0
    }
}
