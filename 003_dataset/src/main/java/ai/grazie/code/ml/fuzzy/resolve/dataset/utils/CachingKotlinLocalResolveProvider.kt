/*
 * Adapts the shared caching local-resolve provider to Kotlin, providing the language, a Kotlin
 * parser and type-based predicates for identifiers, scope definitions and candidate declarations.
 * An identifier is a single IDENTIFIER token, and the other two predicates test membership in the
 * sets below.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset.utils

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.Parser
import ai.grazie.code.insight.psi.elementTypeIn
import ai.solromex.rag.base.files.DocumentProvider
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.org.jetbrains.kotlin.kmp.lexer.KtTokens
import fleet.org.jetbrains.kotlin.kmp.parser.KtNodeTypes

class CachingKotlinLocalResolveProvider<Path : Any, Document : Any>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    fileToAstCache: Map<Path, SyntaxNode>,
) : CachingCommonLocalResolveProvider<Path, Document>(languageProvider, documentProvider, fileToAstCache) {
    override val language: Language = Language.Kotlin

    /**
     * This getter builds a new KotlinParser on every read, while the Kotlin symbol collector
     * stores a single instance.
     */
    override val parser: Parser
        get() = KotlinParser()


    companion object {
        private val scopeDefinitionElementTypes = syntaxElementTypeSetOf(
            KtNodeTypes.BLOCK,
            KtNodeTypes.FUN,
            KtNodeTypes.CLASS,
            KtNodeTypes.OBJECT_DECLARATION,

            )
        // Classes, functions and object declarations appear in both sets, so such a node is a
        // scope and a candidate at once; properties and value parameters are only candidates.
        private val matchNodeTypes = syntaxElementTypeSetOf(
            KtNodeTypes.PROPERTY,
            KtNodeTypes.VALUE_PARAMETER,
            KtNodeTypes.CLASS,
            KtNodeTypes.FUN,
            KtNodeTypes.OBJECT_DECLARATION,
        )
    }

    override fun isIdentifier(node: SyntaxNode): Boolean {
        return node.type == KtTokens.IDENTIFIER
    }

    override fun isScopeDefinition(node: SyntaxNode): Boolean {
        return node.elementTypeIn(scopeDefinitionElementTypes)
    }

    override fun matches(node: SyntaxNode): Boolean {
        return node.elementTypeIn(matchNodeTypes)
    }
}
