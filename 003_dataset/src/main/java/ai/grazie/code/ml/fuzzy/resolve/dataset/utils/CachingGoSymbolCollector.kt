/*
 * Configures the shared collector for Go files, using the Go PSI parser and Go element types to
 * pick out the declared names of functions, methods, types and fields.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset.utils

import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.asParser

import fleet.com.goide.GoPsiParser
import fleet.com.goide.GoTypes
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode

import java.nio.file.Path

class CachingGoSymbolCollector(
    fileToAstCache: Map<Path, SyntaxNode>
) : CachingCommonSymbolCollector(fileToAstCache) {
    companion object {
        /**
         * Import declarations, the package clause and blocks fail nodeFilter.
         */
        private val ignoredTypes = TokenSet.create(GoTypes.IMPORT_DECLARATION, GoTypes.PACKAGE_CLAUSE, GoTypes.BLOCK)
        /**
         * Each node of these types yields its first IDENTIFIER child as the symbol name.
         */
        private val matchedTypes = TokenSet.create(
            GoTypes.FIELD_DEFINITION,
            GoTypes.FUNCTION_DECLARATION,
            GoTypes.SPEC_TYPE,
            GoTypes.METHOD_DECLARATION,
            GoTypes.METHOD_SPEC
        )
    }

    override val language = Language.Go
    override val parser = GoPsiParser().asParser()

    /**
     * Only plain IDENTIFIER tokens count as names.
     */
    override fun isIdentifier(node: SyntaxNode) = node.type == GoTypes.IDENTIFIER

    override fun matches(node: SyntaxNode) = node.elementTypeIn(matchedTypes)

    override fun nodeFilter(node: SyntaxNode) = !node.elementTypeIn(ignoredTypes)
}
