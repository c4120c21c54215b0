/*
 * Adapts the shared local-resolve logic of CommonLocalResolveProvider to TypeScript by supplying
 * the language tag and three syntax-node predicates: which nodes are identifiers, which open a
 * scope, and which count as matching declarations. The node-type sets behind the predicates are
 * built once in the companion object and shared by every instance.
 */
package ai.grazie.code.features.typescript.resolve

import ai.grazie.code.features.common.resolve.CommonLocalResolveProvider
import ai.grazie.code.features.common.resolve.plus
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.javascript.dialects.TypeScriptParserDefinition
import fleet.com.intellij.lang.typescript.TypeScriptStubElementTypes
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode

public class TypescriptLocalResolveProvider<Path, Document>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : CommonLocalResolveProvider<Path, Document>(
    languageProvider,
    documentProvider,
    syntaxNodeProvider,
) {

    override val language: Language = Language.typeScript

    /**
     * Only tokens of exactly JSTokenTypes.IDENTIFIER qualify; keywords and other tokens return
     * false.
     */
    override fun isIdentifier(node: SyntaxNode): Boolean = node.type == JSTokenTypes.IDENTIFIER

    override fun isScopeDefinition(node: SyntaxNode): Boolean = node.elementTypeIn(scopeDefinitionElementTypes)

    override fun matches(node: SyntaxNode): Boolean = node.elementTypeIn(matchNodeTypes)

    public companion object {
        // The file node type comes from a new TypeScriptParserDefinition, so a parsed file's root
        // also counts as a scope alongside functions, classes and block statements.
        private val scopeDefinitionElementTypes: TokenSet = setOf(
            JSElementTypes.TYPESCRIPT_FUNCTION,
            JSElementTypes.TYPESCRIPT_CLASS,
            TypeScriptParserDefinition().fileNodeType,
        ) + JSExtendedLanguagesTokenSetProvider.BLOCK_STATEMENTS

        // Classes and functions are in both sets, so such a node is both a scope and a match.
        private val matchNodeTypes: TokenSet = JSElementTypes.BODY_VARIABLES + setOf(
            JSElementTypes.TYPESCRIPT_CLASS,
            TypeScriptStubElementTypes.TYPESCRIPT_PARAMETER,
            JSElementTypes.PROPERTY,
            JSElementTypes.TYPESCRIPT_FUNCTION,
        )
    }
}
