// Stand-in for org.ixbetec.lang.RustPsiParser: parses Rust, handing the work on to tree-sitter-rust.
package org.ixbetec.lang

import com.intellij.platform.syntax.treesitter.TreeSitterSource
import com.intellij.platform.syntax.treesitter.astLeaves
import com.intellij.platform.syntax.treesitter.composeAst
import fleet.com.intellij.lang.ASTNode
import fleet.com.intellij.psi.FleetPsiParser
import fleet.com.intellij.psi.TokenType
import fleet.com.intellij.psi.tree.IElementType
import org.ixbetec.lang.core.psi.RsElementTypes
import org.treesitter.TSNode
import org.treesitter.TreeSitterRust

/**
 * Builds the tree of a Rust text. Items (FUNCTION, STRUCT_ITEM, TRAIT_ITEM, MOD_DECL_ITEM or MOD_ITEM,
 * NAMED_FIELD_DECL ...) hold their name as an IDENTIFIER child. In a CALL_EXPR the parts of the callee
 * path or field access are its own children, so the name called (`f` of `a.f(x)` or `m::f(x)`) is its
 * last IDENTIFIER child. Every char of the text lies in a leaf.
 */
class RustPsiParser : FleetPsiParser {
    override fun parse(text: CharSequence): ASTNode = Trees(text).root()

    private class Trees(private val text: CharSequence) {
        private val source = TreeSitterSource(text, TreeSitterRust())

        fun root(): ASTNode = composeAst(RsElementTypes.forKind("file"), 0, text.length, text, convert(source.root), ::tokenType)

        private fun convert(n: TSNode): List<ASTNode> = when {
            n.type == "ERROR" -> listOf(composeAst(TokenType.ERROR_ELEMENT, source.start(n), source.end(n), text,
                source.children(n).flatMap(::convert), ::tokenType, "Syntax error"))
            n.type in names -> listOf(ASTNode(RsElementTypes.IDENTIFIER, text, source.start(n), source.end(n)))
            n.childCount == 0 -> astLeaves(text, source.start(n), source.end(n), ::tokenType)
            n.type == "source_file" -> source.children(n).flatMap(::convert)
            n.type == "call_expression" -> listOf(node(RsElementTypes.CALL_EXPR, n, source.fields(n).flatMap { (field, child) ->
                if (field == "function") callee(child) else convert(child)
            }))
            n.type == "mod_item" ->
                listOf(node(if (n.getChildByFieldName("body").isNull) RsElementTypes.MOD_DECL_ITEM else RsElementTypes.MOD_ITEM, n, children(n)))
            else -> listOf(node(types[n.type] ?: RsElementTypes.forKind(n.type), n, children(n)))
        }

        /** The callee of a call: a path or field access laid out as its parts. */
        private fun callee(n: TSNode): List<ASTNode> =
            if (n.type in setOf("field_expression", "scoped_identifier", "generic_function")) source.fields(n).flatMap { (field, child) ->
                if (field == "function") callee(child) else convert(child)
            } else convert(n)

        private fun children(n: TSNode): List<ASTNode> = source.children(n).flatMap(::convert)

        private fun node(type: IElementType, n: TSNode, children: List<ASTNode>): ASTNode =
            composeAst(type, source.start(n), source.end(n), text, children, ::tokenType)

        private fun tokenType(token: CharSequence): IElementType =
            if (token.isBlank()) TokenType.WHITE_SPACE else RsElementTypes.forKind(token.toString())
    }

    private companion object {
        val names = setOf("identifier", "type_identifier", "field_identifier", "shorthand_field_identifier")

        val types = mapOf(
            "function_item" to RsElementTypes.FUNCTION,
            "function_signature_item" to RsElementTypes.FUNCTION,
            "struct_item" to RsElementTypes.STRUCT_ITEM,
            "trait_item" to RsElementTypes.TRAIT_ITEM,
            "field_declaration" to RsElementTypes.NAMED_FIELD_DECL,
            "extern_crate_declaration" to RsElementTypes.EXTERN_CRATE_ITEM,
            "use_declaration" to RsElementTypes.USE_ITEM,
            "block" to RsElementTypes.BLOCK,
        )
    }
}
