package fleet.com.intellij.lang.javascript.parsing

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.psi.tree.IElementType

object LineTerminators {
    /**
     * The source code UTF16 text is iterated to see if there are any line terminators between the current lexeme and the previous 'living' one (Something that is not a comment)
     */
    fun hasLineTerminatorBefore(builder: PsiBuilder): Boolean {
        val tokenType: IElementType? = builder.tokenType
        // End of input and a closing brace are treated as if a line break preceded them, so
        // callers need no special case for the last token of a block or file.
        if (tokenType == null ||
            tokenType == JSTokenTypes.RBRACE ||
            tokenType == JSTokenTypes.OR_RBRACE) {
            return true
        }
        return hasLineTerminator(builder, -1)
    }

    fun hasLineTerminatorAfter(builder: PsiBuilder): Boolean {
        return hasLineTerminator(builder, +1)
    }

    fun hasLineTerminator(builder: PsiBuilder, at: Int): Boolean {
        var tokenLooked = at
        // rawLookup also sees whitespace and comment tokens, which the normal token stream skips,
        // so the trivia between two tokens can be scanned.
        var type = builder.rawLookup(at)

        // Walk over whitespace and comments in the given direction. If they have line terminator then the code has line terminator too
        while (type === JSTokenTypes.WHITE_SPACE
               || type === JSTokenTypes.HEREDOC_BOUND
               || JSTokenTypes.COMMENTS.contains(type)
        ) {
            val start = builder.rawTokenTypeStart(tokenLooked)
            // The next raw token's start is this token's end. For the previous token (-1) this
            // gives the current token's start, so exactly the gap text is scanned.
            val end = builder.rawTokenTypeStart(tokenLooked + 1)
            val sequence: CharSequence = builder.originalText
            for (i in start until end) {
                when (sequence[i]) {
                    '\n',
                    '\r',
                    '\u2028',
                    '\u2029' -> return true
                }
            }
            // The offset keeps its sign: -1 walks backward through -2, -3 and so on, and +1 walks
            // forward, so one loop serves both directions.
            if (tokenLooked < 0) {
                --tokenLooked
            } else {
                ++tokenLooked
            }
            type = builder.rawLookup(tokenLooked)
        }
        // Reached at the first token that is not whitespace, a heredoc bound or a comment, with no
        // line break found before it.
        return false
    }
}
