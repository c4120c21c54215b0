/*
 * Gives the common local resolver its Python-specific rules. Identifiers, scope-opening nodes and
 * candidate declaration nodes are each recognised by checking a node's element type against a
 * fixed token or set. The base scope filter is also widened: when the identifier under the caret
 * belongs to a `self.` reference, an `__init__` declaration is accepted as well.
 */
package ai.grazie.code.features.python.resolve

import ai.grazie.code.features.common.resolve.CommonLocalResolveProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider

import com.intellij.platform.syntax.syntaxElementTypeSetOf

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.python.syntax.element.PyElementTypes
import fleet.com.jetbrains.python.syntax.element.PyTokenTypes

class PythonLocalResolveProvider<Path: Any, Document>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>
) : CommonLocalResolveProvider<Path, Document>(
    languageProvider,
    documentProvider,
    syntaxNodeProvider,
) {
    companion object {
        /**
         * Functions, classes and the file itself open scopes. So does every element type in
         * STATEMENT_LISTS, which is added to the set.
         */
        private val scopeDefinitionElementTypes = syntaxElementTypeSetOf(
            PyElementTypes.FUNCTION_DECLARATION,
            PyElementTypes.CLASS_DECLARATION,
            PyElementTypes.FILE
        ) + PyElementTypes.STATEMENT_LISTS

        /**
         * Only nodes of these types can match as a declaration: named parameters, class and
         * function declarations, assignment targets and assignment expressions.
         */
        private val matchNodeTypes = syntaxElementTypeSetOf(
            PyElementTypes.NAMED_PARAMETER,
            PyElementTypes.CLASS_DECLARATION,
            PyElementTypes.FUNCTION_DECLARATION,
            PyElementTypes.TARGET_EXPRESSION,
            PyElementTypes.ASSIGNMENT_EXPRESSION,
        )
    }

    override val language: Language = Language.Python

    override fun isIdentifier(node: SyntaxNode): Boolean {
        return node.type == PyTokenTypes.IDENTIFIER
    }

    override fun isScopeDefinition(node: SyntaxNode): Boolean {
        return node.elementTypeIn(scopeDefinitionElementTypes)
    }

    override fun matches(node: SyntaxNode): Boolean {
        return node.elementTypeIn(matchNodeTypes)
    }

    /**
     * True only when the parent is a reference expression whose text starts with "self.". For
     * example, for the `x` in `self.x`, the parent text "self.x" passes. A missing parent or
     * parent text gives false.
     */
    private fun SyntaxNode.referenceToSelf(): Boolean {
        return this.parent()?.let {
            it.type == PyElementTypes.REFERENCE_EXPRESSION && it.text?.startsWith("self.") == true
        } ?: false
    }

    /**
     * Reads the first IDENTIFIER child of a function declaration, which the check compares with
     * "__init__". Nodes of any other type return false without searching their children.
     */
    private fun SyntaxNode.isInitMethod(): Boolean {
        return when {
            this.type == PyElementTypes.FUNCTION_DECLARATION &&
                    this.findFirstChild(PyTokenTypes.IDENTIFIER)?.text == "__init__" -> true
            else -> false
        }
    }

    /**
     * The extra clause ignores currentScope. It asks only whether the caret identifier sits in a
     * `self.` reference and the candidate node is an `__init__` declaration, so a node the base
     * filter rejects can still pass.
     */
    override fun scopeFilter(
        node: SyntaxNode,
        currentScope: SyntaxNode,
        context: NodeFilterContext
    ): Boolean {
        return super.scopeFilter(node, currentScope, context) ||
                // a `self.` reference may also resolve to attributes assigned in __init__
                (context.identifierUnderCaret.referenceToSelf() && node.isInitMethod())
    }
}
