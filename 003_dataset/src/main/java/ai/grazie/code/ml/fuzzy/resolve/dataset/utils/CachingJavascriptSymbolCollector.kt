/*
 * Supplies the JavaScript and JSX specifics to the shared caching symbol collector: the language,
 * a JSX-capable parser, an identifier test and two type sets. Nodes whose type is in the matched
 * set are candidates, and nodeFilter rejects any node whose type is in the ignored set.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset.utils

import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.Parser
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.asParser
import fleet.com.intellij.javascript.JsxPsiParser
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import java.nio.file.Path

class CachingJavascriptSymbolCollector(
    fileToAstCache: Map<Path, SyntaxNode>,
) : CachingCommonSymbolCollector(fileToAstCache) {
    override val language = Language.javaScript

    override val parser: Parser = JsxPsiParser().asParser()

    companion object {
        private val ignoredTypes = TokenSet.create(
            *JSExtendedLanguagesTokenSetProvider.BLOCK_STATEMENTS.types,
            JSElementTypes.PACKAGE_STATEMENT,
            JSElementTypes.IMPORT_STATEMENT,
        )

        // Unlike the JavaScript resolve provider's match set, this one includes class expressions
        // and leaves out body variables.
        private val matchedTypes = TokenSet.create(
            *JSElementTypes.CLASS_EXPRESSIONS.types,
            *JSElementTypes.FUNCTIONS.types,
            JSElementTypes.CLASS,
            JSElementTypes.FORMAL_PARAMETER,
            JSElementTypes.PROPERTY,
        )
    }

    override fun isIdentifier(node: SyntaxNode): Boolean {
        return node.type == JSTokenTypes.IDENTIFIER
    }

    override fun matches(node: SyntaxNode): Boolean {
        return node.elementTypeIn(matchedTypes)
    }

    /**
     * Block statements, package statements and import statements make this return false; every
     * other node type passes.
     */
    override fun nodeFilter(node: SyntaxNode): Boolean = !node.elementTypeIn(ignoredTypes)
}
