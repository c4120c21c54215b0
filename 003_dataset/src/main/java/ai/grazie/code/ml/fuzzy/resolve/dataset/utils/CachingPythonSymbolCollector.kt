/*
 * Supplies the Python-specific hooks for CachingCommonSymbolCollector: a language tag, a
 * PythonParser instance, a test for identifier tokens and the set of node types that count as
 * matches. The AST cache map is handed unchanged to the base class. Matching covers only class and
 * function declarations, and nodeFilter lets every node through.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset.utils

import ai.grazie.code.features.python.PythonParser
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.Parser
import ai.grazie.code.insight.psi.elementTypeIn
import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.python.syntax.element.PyElementTypes
import fleet.com.jetbrains.python.syntax.element.PyTokenTypes
import java.nio.file.Path

public class CachingPythonSymbolCollector(
    fileToAstCache: Map<Path, SyntaxNode>,
) : CachingCommonSymbolCollector(fileToAstCache) {
    override val language: Language = Language.Python

    override val parser: Parser = PythonParser()

    override fun isIdentifier(node: SyntaxNode): Boolean {
        return node.type == PyTokenTypes.IDENTIFIER
    }

    override fun matches(node: SyntaxNode): Boolean {
        return node.elementTypeIn(matchedTypes)
    }

    /**
     * Always true, so unlike the Rust and TypeScript collectors no Python node type is excluded
     * here.
     */
    override fun nodeFilter(node: SyntaxNode): Boolean {
        return true
    }

    public companion object {
        private val matchedTypes: SyntaxElementTypeSet = syntaxElementTypeSetOf(
            PyElementTypes.CLASS_DECLARATION,
            PyElementTypes.FUNCTION_DECLARATION,
        )
    }
}
