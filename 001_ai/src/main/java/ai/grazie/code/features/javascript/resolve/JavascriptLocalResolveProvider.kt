/*
 * Supplies JavaScript-specific node classification to the shared local resolve logic in
 * CommonLocalResolveProvider. It decides which syntax nodes count as matched declarations, which
 * tokens are identifiers, and which nodes open a scope. All three checks are pure predicates over
 * a node's element type, backed by sets built once in the companion object.
 */
package ai.grazie.code.features.javascript.resolve

import ai.grazie.code.features.common.resolve.CommonLocalResolveProvider
import ai.grazie.code.features.common.resolve.plus
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider
import fleet.com.intellij.lang.javascript.JSFileElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode

class JavascriptLocalResolveProvider<Path, Document>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
) :
    CommonLocalResolveProvider<Path, Document>(
        languageProvider, documentProvider, syntaxNodeProvider
    ) {
    override val language = Language.javaScript

    companion object {
        /**
         * Includes the file element type, so the root node itself is treated as a scope definition
         * alongside functions, blocks and classes.
         */
        private val scopeDefinitionElementTypes =
            JSElementTypes.FUNCTIONS +
                    JSExtendedLanguagesTokenSetProvider.BLOCK_STATEMENTS +
                    setOf(JSElementTypes.CLASS, JSFileElementTypes.FILE)
        /**
         * Declarations of interest are classes, formal parameters, properties, every function
         * element type and variables declared in bodies.
         */
        private val matchNodeTypes = TokenSet
            .create(JSElementTypes.CLASS, JSElementTypes.FORMAL_PARAMETER, JSElementTypes.PROPERTY) +
                JSElementTypes.FUNCTIONS +
                JSElementTypes.BODY_VARIABLES
    }

    override fun matches(node: SyntaxNode) = node.elementTypeIn(matchNodeTypes)

    override fun isIdentifier(node: SyntaxNode) = node.type == JSTokenTypes.IDENTIFIER

    override fun isScopeDefinition(node: SyntaxNode) = node.elementTypeIn(scopeDefinitionElementTypes)
}
