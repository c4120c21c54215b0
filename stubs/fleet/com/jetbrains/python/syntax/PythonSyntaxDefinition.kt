// Stand-in for fleet.com.jetbrains.python.syntax.PythonSyntaxDefinition: Python's lexer and parser, handed on to tree-sitter-python.
package fleet.com.jetbrains.python.syntax

import com.intellij.platform.syntax.LanguageSyntaxDefinition
import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.SyntaxLanguage
import com.intellij.platform.syntax.element.SyntaxTokenTypes
import com.intellij.platform.syntax.lexer.Lexer
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import com.intellij.platform.syntax.treesitter.TreeLexer
import fleet.com.jetbrains.python.syntax.element.PyTokenTypes

/**
 * Parses Python with tree-sitter-python into the tree [PythonTrees] describes and hands it to the
 * builder whole; the lexer gives that tree's leaves.
 */
object PythonSyntaxDefinition : LanguageSyntaxDefinition {
    val language: SyntaxLanguage = SyntaxLanguage("Python")

    override fun createLexer(): Lexer = TreeLexer(PythonTrees::parse)

    override fun parse(builder: SyntaxTreeBuilder) {
        builder.setRoot(TreeLexer.treeFor(builder.text, PythonTrees::parse))
    }

    override val whitespaces: SyntaxElementTypeSet = syntaxElementTypeSetOf(
        PyTokenTypes.SPACE, PyTokenTypes.TAB, PyTokenTypes.FORMFEED, PyTokenTypes.LINE_BREAK, PyTokenTypes.STATEMENT_BREAK,
        SyntaxTokenTypes.WHITE_SPACE,
    )

    override val comments: SyntaxElementTypeSet = syntaxElementTypeSetOf(PyTokenTypes.END_OF_LINE_COMMENT)
}
