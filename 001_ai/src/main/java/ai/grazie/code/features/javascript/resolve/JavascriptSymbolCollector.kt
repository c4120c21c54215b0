/*
 * Tells the shared CommonSymbolCollector how to read a JavaScript syntax tree: which nodes are
 * symbol declarations, which to ignore, and which tokens are identifiers. Each predicate tests the
 * node's element type against a set fixed in the companion object.
 */
package ai.grazie.code.features.javascript.resolve

import ai.grazie.code.features.common.resolve.CommonSymbolCollector
import ai.grazie.code.features.common.resolve.plus
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode

class JavascriptSymbolCollector<Path>(languageProvider: LanguageProvider<Path>,
                                      documentProvider: DocumentProvider<Path, *>,
                                      syntaxNodeProvider: SyntaxNodeProvider<Path>,
): CommonSymbolCollector<Path>(languageProvider, documentProvider, syntaxNodeProvider) {
    override val language = Language.javaScript

    override fun matches(node: SyntaxNode) = node.elementTypeIn(matchedTypes)

    override fun isIgnored(node: SyntaxNode) = node.elementTypeIn(ignoredTypes)

    override fun isIdentifier(node: SyntaxNode) = node.type == JSTokenTypes.IDENTIFIER

    companion object {
        /**
         * Block statements are ignored here, whereas the local resolve provider treats them as
         * scopes; package and import statements are ignored as well.
         */
        private val ignoredTypes = JSExtendedLanguagesTokenSetProvider.BLOCK_STATEMENTS + setOf(
            JSElementTypes.PACKAGE_STATEMENT, JSElementTypes.IMPORT_STATEMENT
        )

        /**
         * Class expressions are matched too, in addition to class declarations, functions,
         * parameters and properties.
         */
        private val matchedTypes = JSElementTypes.CLASS_EXPRESSIONS +
                JSElementTypes.FUNCTIONS +
                setOf(JSElementTypes.CLASS, JSElementTypes.FORMAL_PARAMETER, JSElementTypes.PROPERTY)
    }


}
