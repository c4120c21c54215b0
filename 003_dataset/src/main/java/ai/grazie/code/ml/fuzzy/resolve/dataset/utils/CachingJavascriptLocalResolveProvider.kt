/*
 * Adapts the shared caching local-resolve provider to JavaScript and JSX. It supplies the
 * language, a JSX-capable parser and three node predicates over the syntax tree. Each predicate is
 * a plain type test: an identifier is a single IDENTIFIER token, and the scope and match checks
 * test membership in the two precomputed sets below. To change what counts as a scope or a
 * candidate declaration, edit those sets.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset.utils

import ai.grazie.code.features.common.resolve.plus
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.Parser
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.asParser
import ai.solromex.rag.base.files.DocumentProvider
import fleet.com.intellij.javascript.JsxPsiParser
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.psi.TokenType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode

class CachingJavascriptLocalResolveProvider<Path : Any, Document : Any>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    fileToAstCache: Map<Path, SyntaxNode>,
) : CachingCommonLocalResolveProvider<Path, Document>(languageProvider, documentProvider, fileToAstCache) {
    override val language: Language = Language.javaScript

    override val parser: Parser = JsxPsiParser().asParser()

    companion object {
        // Functions, block statements, classes and dummy holder nodes all count as scope
        // definitions; the sets are merged once in the companion, so each check is a single set
        // lookup.
        private val scopeDefinitionElementTypes = JSElementTypes.FUNCTIONS +
                JSExtendedLanguagesTokenSetProvider.BLOCK_STATEMENTS +
                setOf(JSElementTypes.CLASS, TokenType.DUMMY_HOLDER)

        private val matchNodeTypes =
            TokenSet.create(JSElementTypes.CLASS, JSElementTypes.FORMAL_PARAMETER, JSElementTypes.PROPERTY) +
                    JSElementTypes.FUNCTIONS +
                    JSElementTypes.BODY_VARIABLES
    }

    override fun isIdentifier(node: SyntaxNode): Boolean {
        return node.type == JSTokenTypes.IDENTIFIER
    }

    override fun isScopeDefinition(node: SyntaxNode): Boolean {
        return node.elementTypeIn(scopeDefinitionElementTypes)
    }

    override fun matches(node: SyntaxNode): Boolean {
        return node.elementTypeIn(matchNodeTypes)
    }
}
