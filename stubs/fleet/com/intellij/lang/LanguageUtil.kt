// Stand-in for fleet.com.intellij.lang.LanguageUtil: language helpers; here whether two tokens may touch.
package fleet.com.intellij.lang

import fleet.com.intellij.lexer.Lexer

object LanguageUtil {
    /**
     * Lexes the two texts joined: when the first token then still ends where [left] ends and the next is
     * [right]'s type, they may touch ([ParserDefinition.SpaceRequirements.MAY]), otherwise a space is needed.
     */
    @JvmStatic
    fun canStickTokensTogetherByLexer(left: ASTNode, right: ASTNode, lexer: Lexer): ParserDefinition.SpaceRequirements {
        val leftText = left.text
        val text = leftText + right.text
        lexer.start(text, 0, text.length, 0)
        if (lexer.tokenType !== left.elementType || lexer.tokenEnd != leftText.length) return ParserDefinition.SpaceRequirements.MUST
        lexer.advance()
        return if (lexer.tokenType === right.elementType && lexer.tokenEnd == text.length) ParserDefinition.SpaceRequirements.MAY
        else ParserDefinition.SpaceRequirements.MUST
    }
}
