/*
 * Configures CachingCommonLocalResolveProvider for TypeScript, keeping Path and Document as type
 * parameters rather than fixed types. The language provider, document provider and AST cache map
 * go straight to the base class. Parsing uses TxPsiParser through asParser, and identifiers are
 * JSTokenTypes.IDENTIFIER. Scope definitions are functions, classes, dummy holders and any block
 * statement, and matched nodes are body variables, classes, parameters, properties and functions.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset.utils

import ai.grazie.code.features.common.resolve.plus
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.Parser
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.asParser
import ai.solromex.rag.base.files.DocumentProvider
import fleet.com.intellij.javascript.TxPsiParser
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.typescript.TypeScriptStubElementTypes
import fleet.com.intellij.psi.TokenType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode

public class CachingTypescriptLocalResolveProvider<Path, Document>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    fileToAstCache: Map<Path, SyntaxNode>,
) : CachingCommonLocalResolveProvider<Path, Document>(
    languageProvider = languageProvider,
    documentProvider = documentProvider,
    fileToAstCache = fileToAstCache,
) {
    override val language: Language = Language.typeScript

    override val parser: Parser = TxPsiParser().asParser()

    override fun isIdentifier(node: SyntaxNode): Boolean {
        return node.type == JSTokenTypes.IDENTIFIER
    }

    override fun isScopeDefinition(node: SyntaxNode): Boolean {
        return node.elementTypeIn(scopeDefinitionElementTypes)
    }

    override fun matches(node: SyntaxNode): Boolean {
        return node.elementTypeIn(matchNodeTypes)
    }

    public companion object {
        /**
         * Unites a plain set of three element types with the BLOCK_STATEMENTS token set, so every
         * block-statement kind counts as a scope boundary. DUMMY_HOLDER nodes count as scope
         * boundaries as well.
         */
        private val scopeDefinitionElementTypes: TokenSet =
            setOf(
                JSElementTypes.TYPESCRIPT_FUNCTION,
                JSElementTypes.TYPESCRIPT_CLASS,
                TokenType.DUMMY_HOLDER,
            ) + JSExtendedLanguagesTokenSetProvider.BLOCK_STATEMENTS

        /**
         * Unlike the scope set, this one has no declared type. It joins BODY_VARIABLES with
         * classes, parameters, properties and functions, so variable and parameter nodes match
         * alongside declarations.
         */
        private val matchNodeTypes = JSElementTypes.BODY_VARIABLES + setOf(
            JSElementTypes.TYPESCRIPT_CLASS,
            TypeScriptStubElementTypes.TYPESCRIPT_PARAMETER,
            JSElementTypes.PROPERTY,
            JSElementTypes.TYPESCRIPT_FUNCTION,
        )
    }
}
