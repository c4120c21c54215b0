/*
 * Configures CachingCommonSymbolCollector for TypeScript with the same TxPsiParser and identifier
 * token as the local resolve provider. matches accepts classes, functions, parameters, properties
 * and fields, and nodeFilter rejects block statements, package statements and import statements.
 * The cache map is handed unchanged to the base class.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset.utils

import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.Parser
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.asParser
import fleet.com.intellij.javascript.TxPsiParser
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.typescript.TypeScriptStubElementTypes
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import java.nio.file.Path

public class CachingTypescriptSymbolCollector(
    fileToAstCache: Map<Path, SyntaxNode>,
) : CachingCommonSymbolCollector(fileToAstCache) {
    override val language: Language = Language.typeScript

    override val parser: Parser = TxPsiParser().asParser()

    override fun isIdentifier(node: SyntaxNode): Boolean {
        return node.type == JSTokenTypes.IDENTIFIER
    }

    override fun matches(node: SyntaxNode): Boolean {
        return node.elementTypeIn(matchedTypes)
    }

    override fun nodeFilter(node: SyntaxNode): Boolean {
        return !node.elementTypeIn(ignoredTypes)
    }

    public companion object {
        /**
         * The spread copies every element type of BLOCK_STATEMENTS into the new set, so any kind
         * of block statement is filtered out along with package and import statements.
         */
        private val ignoredTypes: TokenSet = TokenSet.create(
            *JSExtendedLanguagesTokenSetProvider.BLOCK_STATEMENTS.types,
            JSElementTypes.PACKAGE_STATEMENT,
            JSElementTypes.IMPORT_STATEMENT,
        )

        /**
         * Includes TYPESCRIPT_FIELD, which the local resolve provider's matchNodeTypes lacks, but
         * leaves out BODY_VARIABLES.
         */
        private val matchedTypes: TokenSet = TokenSet.create(
            JSElementTypes.TYPESCRIPT_CLASS,
            JSElementTypes.TYPESCRIPT_FUNCTION,
            TypeScriptStubElementTypes.TYPESCRIPT_PARAMETER,
            JSElementTypes.PROPERTY,
            TypeScriptStubElementTypes.TYPESCRIPT_FIELD,
        )
    }
}
