/*
 * Gives Python-specific rules to the shared local-resolve logic. It says which tokens are
 * identifiers, which nodes open a scope (functions, classes, the file and statement lists) and
 * which nodes can declare a name. It also widens the scope check so that a `self.` reference may
 * be resolved inside an `__init__` method, in addition to whatever the shared filter already
 * accepts.
 */
package ai.grazie.code.features.python.resolve

import ai.grazie.code.features.common.resolve.CommonLocalResolveProvider
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.python.syntax.element.PyElementTypes
import fleet.com.jetbrains.python.syntax.element.PyTokenTypes

internal class PythonLocalResolveProvider<Path : Any, Document : Any>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : CommonLocalResolveProvider<Path, Document>(languageProvider, documentProvider, syntaxNodeProvider) {
    override val language: Language = Language.python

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
     * Returns true only for a function declaration whose first IDENTIFIER child reads `__init__`.
     * Any other node type gives false.
     */
    private fun isInitMethod(method: SyntaxNode): Boolean {
        return method.type == PyElementTypes.FUNCTION_DECLARATION
                && method.findFirstChild(PyTokenTypes.IDENTIFIER)?.text == "__init__"
    }

    /**
     * Looks only at the identifier's direct parent. For `self.x` the reference text starts with
     * "self." and gives true. For `obj.x`, a bare name or a missing parent, it gives false.
     */
    private fun referenceToSelf(identifier: SyntaxNode): Boolean {
        return identifier.parent()?.takeIf {
            it.type == PyElementTypes.REFERENCE_EXPRESSION
        }?.text?.startsWith("self.") ?: false
    }
    override fun scopeFilter(
        node: SyntaxNode,
        currentScope: SyntaxNode,
        context: NodeFilterContext
    ): Boolean {
        // `&&` binds tighter than `||`, so the self rule only adds cases. For example, with the
        // caret on `x` in `self.x`, an `__init__` node passes even when the shared filter rejects
        // it.
        return super.scopeFilter(node, currentScope, context)
                || referenceToSelf(context.identifierUnderCaret) && isInitMethod(node)
    }

    companion object {
        /**
         * STATEMENT_LISTS is appended with plus so that statement-list blocks also count as
         * scopes.
         */
        private val scopeDefinitionElementTypes = syntaxElementTypeSetOf(
            PyElementTypes.FUNCTION_DECLARATION,
            PyElementTypes.CLASS_DECLARATION,
            PyElementTypes.FILE,
        ) + PyElementTypes.STATEMENT_LISTS

        private val matchNodeTypes = syntaxElementTypeSetOf(
            PyElementTypes.NAMED_PARAMETER,
            PyElementTypes.CLASS_DECLARATION,
            PyElementTypes.FUNCTION_DECLARATION,
            PyElementTypes.TARGET_EXPRESSION,
            PyElementTypes.ASSIGNMENT_EXPRESSION,
        )
    }
}
