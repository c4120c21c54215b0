// Stand-in for fleet.com.intellij.psi.DefaultPsiParser: parses a text the way a ParserDefinition says.
package fleet.com.intellij.psi

import fleet.com.intellij.lang.ASTNode
import fleet.com.intellij.lang.LightPsiParser
import fleet.com.intellij.lang.ParserDefinition
import fleet.com.intellij.lang.impl.PsiBuilderImpl

/** Lexes with the definition's lexer, skips its whitespace and comment tokens, and parses with its parser into a tree under its file node type. */
open class DefaultPsiParser(private val definition: ParserDefinition) : FleetPsiParser {
    override fun parse(text: CharSequence): ASTNode {
        val builder = PsiBuilderImpl(text, definition.createLexer(null), definition.whitespaceTokens, definition.commentTokens)
        val root = definition.fileNodeType
        val parser = definition.createParser(null)
        if (parser !is LightPsiParser) return parser.parse(root, builder)
        parser.parseLight(root, builder)
        return builder.treeBuilt
    }
}
