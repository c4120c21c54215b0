// Stand-in for fleet.com.intellij.psi.ITokenSequence: the lexed tokens of a text, by index.
package fleet.com.intellij.psi

import fleet.com.intellij.psi.tree.IElementType

/** Tokens of a text, read by index. */
interface ITokenSequence {
    val tokenCount: Int

    fun getTokenType(index: Int): IElementType?

    fun getTokenStart(index: Int): Int
}
