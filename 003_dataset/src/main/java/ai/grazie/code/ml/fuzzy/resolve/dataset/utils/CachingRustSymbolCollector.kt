/*
 * Configures CachingCommonSymbolCollector for Rust. Parsing uses RustPsiParser adapted through
 * asParser, and identifiers are nodes of type RsElementTypes.IDENTIFIER. matches accepts structs,
 * traits, module declarations, functions and named field declarations, while nodeFilter rejects
 * extern crate items, use items and blocks. The cache map goes unchanged to the base class.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset.utils

import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.Parser
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.asParser
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import java.nio.file.Path
import org.ixbetec.lang.RustPsiParser
import org.ixbetec.lang.core.psi.RsElementTypes

public class CachingRustSymbolCollector(
    fileToAstCache: Map<Path, SyntaxNode>,
) : CachingCommonSymbolCollector(fileToAstCache) {
    override val language: Language = Language.Rust

    override val parser: Parser = RustPsiParser().asParser()

    override fun isIdentifier(node: SyntaxNode): Boolean {
        return node.type == RsElementTypes.IDENTIFIER
    }

    override fun matches(node: SyntaxNode): Boolean {
        return node.elementTypeIn(matchedTypes)
    }

    override fun nodeFilter(node: SyntaxNode): Boolean {
        // This is a negated membership test: it returns false for extern crate, use and block
        // nodes and true for every other node type.
        return !node.elementTypeIn(ignoredTypes)
    }

    public companion object {
        private val ignoredTypes: TokenSet = TokenSet.create(
            RsElementTypes.EXTERN_CRATE_ITEM,
            RsElementTypes.USE_ITEM,
            RsElementTypes.BLOCK,
        )

        private val matchedTypes: TokenSet = TokenSet.create(
            RsElementTypes.STRUCT_ITEM,
            RsElementTypes.TRAIT_ITEM,
            RsElementTypes.MOD_DECL_ITEM,
            RsElementTypes.FUNCTION,
            RsElementTypes.NAMED_FIELD_DECL,
        )
    }
}
