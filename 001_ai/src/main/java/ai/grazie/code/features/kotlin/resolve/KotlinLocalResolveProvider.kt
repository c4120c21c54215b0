/*
 * Supplies the Kotlin syntax rules that CommonLocalResolveProvider applies to syntax trees. These
 * rules say which tokens are identifiers, which nodes open a scope, and which nodes count as local
 * declarations to match against.
 */
package ai.grazie.code.features.kotlin.resolve

import ai.grazie.code.features.common.resolve.CommonLocalResolveProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.org.jetbrains.kotlin.kmp.lexer.KtTokens
import fleet.org.jetbrains.kotlin.kmp.parser.KtNodeTypes

class KotlinLocalResolveProvider<Path, Document>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>
) : CommonLocalResolveProvider<Path, Document>(languageProvider, documentProvider, syntaxNodeProvider) {
    override val language: Language = Language.Kotlin

    override fun isIdentifier(node: SyntaxNode): Boolean {
        return node.type == KtTokens.IDENTIFIER
    }

    /**
     * Only a block, function, class, object declaration or the whole file opens a scope. Any node
     * kind missing from scopeDefinitionElementTypes never does.
     */
    override fun isScopeDefinition(node: SyntaxNode): Boolean {
        return node elementTypeIn scopeDefinitionElementTypes
    }

    override fun matches(node: SyntaxNode): Boolean {
        return node elementTypeIn matchNodeTypes
    }

    companion object {
        private val scopeDefinitionElementTypes: SyntaxElementTypeSet = syntaxElementTypeSetOf(
            KtNodeTypes.BLOCK,
            KtNodeTypes.FUN,
            KtNodeTypes.CLASS,
            KtNodeTypes.OBJECT_DECLARATION,
            KtNodeTypes.KT_FILE
        )

        /**
         * CLASS, FUN and OBJECT_DECLARATION appear in both sets, so one such node can match as a
         * declaration and also open a scope. PROPERTY and VALUE_PARAMETER only match.
         */
        private val matchNodeTypes = syntaxElementTypeSetOf(
            KtNodeTypes.PROPERTY,
            KtNodeTypes.VALUE_PARAMETER,
            KtNodeTypes.CLASS,
            KtNodeTypes.FUN,
            KtNodeTypes.OBJECT_DECLARATION,
        )
    }
}
