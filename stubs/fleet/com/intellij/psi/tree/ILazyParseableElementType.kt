// Stand-in for fleet.com.intellij.psi.tree.ILazyParseableElementType: a node type whose content has its own parse.
package fleet.com.intellij.psi.tree

import fleet.com.intellij.lang.Language
import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lexer.Lexer

/** A node type that parses its own content with [parse], lexed by [createInnerLexer] when given. */
open class ILazyParseableElementType(debugName: String, language: Language?) : IElementType(debugName, language) {
    constructor(debugName: String) : this(debugName, null)

    /** Builds the content's tree into [builder]; the default wraps every token in one node of this type. */
    open fun parse(builder: PsiBuilder) {
        val root = builder.mark()
        while (!builder.eof()) builder.advanceLexer()
        root.done(this)
    }

    open fun createInnerLexer(): Lexer? = null
}
