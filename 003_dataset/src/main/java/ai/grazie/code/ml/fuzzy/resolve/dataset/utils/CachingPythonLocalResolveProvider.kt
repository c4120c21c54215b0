/*
 * Adapts the shared caching local-resolve provider to Python and widens its scope filter for
 * instance attributes. Functions, classes and statement lists define scopes, and candidates are
 * parameters, classes, functions, assignment targets and assignment expressions. The scopeFilter
 * override accepts whatever the inherited filter accepts. It also admits an __init__ method when
 * the identifier under the caret sits in a reference that starts with self.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset.utils

import ai.grazie.code.features.python.PythonParser
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.Parser
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.getTextAsStr
import ai.solromex.rag.base.files.DocumentProvider
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.python.syntax.element.PyElementTypes
import fleet.com.jetbrains.python.syntax.element.PyTokenTypes

class CachingPythonLocalResolveProvider<Path : Any, Document : Any>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    fileToAstCache: Map<Path, SyntaxNode>,
) : CachingCommonLocalResolveProvider<Path, Document>(languageProvider, documentProvider, fileToAstCache) {
    override val language: Language = Language.Python

    /**
     * Each read of this property builds a fresh PythonParser.
     */
    override val parser: Parser
        get() = PythonParser()

    companion object {
        private val scopeDefinitionElementTypes = syntaxElementTypeSetOf(
            PyElementTypes.FUNCTION_DECLARATION,
            PyElementTypes.CLASS_DECLARATION
        ) + PyElementTypes.STATEMENT_LISTS
        private val matchNodeTypes = syntaxElementTypeSetOf(
            PyElementTypes.NAMED_PARAMETER,
            PyElementTypes.CLASS_DECLARATION,
            PyElementTypes.FUNCTION_DECLARATION,
            PyElementTypes.TARGET_EXPRESSION,
            PyElementTypes.ASSIGNMENT_EXPRESSION
        )
    }

    override fun isIdentifier(node: SyntaxNode): Boolean {
        return node.type == PyTokenTypes.IDENTIFIER
    }

    override fun isScopeDefinition(node: SyntaxNode): Boolean {
        return node.elementTypeIn(scopeDefinitionElementTypes)
    }

    override fun matches(node: SyntaxNode): Boolean {
        return node.elementTypeIn(matchNodeTypes)
    }


    // Attributes accessed via "self." are also looked up inside __init__
    override fun scopeFilter(
        node: SyntaxNode,
        currentScope: SyntaxNode,
        context: NodeFilterContext
    ): Boolean {
        // && binds tighter than ||, so the extra case needs both conditions: with the caret on x
        // in self.x and node being def __init__, this returns true even when the inherited filter
        // says no.
        return super.scopeFilter(node, currentScope, context) ||
                context.identifierUnderCaret.isReferenceToSelf() && node.isInitMethod()
    }

    private fun SyntaxNode.isReferenceToSelf(): Boolean {
        val node = parent()?.takeIf { it.type == PyElementTypes.REFERENCE_EXPRESSION } ?: return false
        // getTextAsStr may give null, and comparing to true turns that into false; the dot in the
        // prefix means self.count matches but selfish.count does not.
        return node.getTextAsStr()?.startsWith("self.") == true
    }

    private fun SyntaxNode.isInitMethod(): Boolean {
        if (this.type != PyElementTypes.FUNCTION_DECLARATION) return false
        // Compares the text of the first direct IDENTIFIER child with __init__; a missing
        // identifier gives null and therefore false.
        return this.findFirstChild(PyTokenTypes.IDENTIFIER)?.getTextAsStr() == "__init__"
    }
}
