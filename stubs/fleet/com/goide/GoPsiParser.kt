// Stand-in for fleet.com.goide.GoPsiParser: parses Go, handing the work on to tree-sitter-go.
package fleet.com.goide

import com.intellij.platform.syntax.treesitter.TreeSitterSource
import com.intellij.platform.syntax.treesitter.astLeaves
import com.intellij.platform.syntax.treesitter.composeAst
import fleet.com.intellij.lang.ASTNode
import fleet.com.intellij.psi.FleetPsiParser
import fleet.com.intellij.psi.TokenType
import fleet.com.intellij.psi.tree.IElementType
import org.treesitter.TSNode
import org.treesitter.TreeSitterGo

/**
 * Builds the tree of a Go text. Declarations (FUNCTION_DECLARATION, METHOD_DECLARATION, SPEC_TYPE for
 * a type spec, METHOD_SPEC for an interface method) hold their name as an IDENTIFIER child; each name
 * of a struct field declaration is a FIELD_DEFINITION holding its IDENTIFIER. A name read in an
 * expression is a REFERENCE_EXPRESSION holding its IDENTIFIER, and `x.f` is REFERENCE_EXPRESSION(x DOT
 * IDENTIFIER), so a CALL_EXPR starts with the REFERENCE_EXPRESSION of what it calls. Every char of the
 * text lies in a leaf.
 */
class GoPsiParser : FleetPsiParser {
    override fun parse(text: CharSequence): ASTNode = Trees(text).root()

    private class Trees(private val text: CharSequence) {
        private val source = TreeSitterSource(text, TreeSitterGo())

        fun root(): ASTNode = composeAst(GoTypes.forKind("file"), 0, text.length, text, convert(source.root), ::tokenType)

        private fun convert(n: TSNode, field: String? = null): List<ASTNode> = when {
            n.type == "ERROR" -> listOf(composeAst(TokenType.ERROR_ELEMENT, source.start(n), source.end(n), text,
                source.children(n).flatMap { convert(it) }, ::tokenType, "Syntax error"))
            n.type in names -> {
                val identifier = ASTNode(GoTypes.IDENTIFIER, text, source.start(n), source.end(n))
                listOf(if (n.type == "identifier" && field != "name" && field != "label") wrap(GoTypes.REFERENCE_EXPRESSION, identifier) else identifier)
            }
            n.childCount == 0 -> astLeaves(text, source.start(n), source.end(n), ::tokenType)
            n.type == "source_file" -> source.children(n).flatMap { convert(it) }
            n.type == "field_declaration" -> listOf(node(GoTypes.forKind("field_declaration"), n, source.fields(n).flatMap { (f, child) ->
                if (f == "name") listOf(wrap(GoTypes.FIELD_DEFINITION, convert(child, f).single())) else convert(child, f)
            }))
            n.type == "selector_expression" -> listOf(node(GoTypes.REFERENCE_EXPRESSION, n, source.fields(n).flatMap { (f, child) ->
                if (f == "field") listOf(ASTNode(GoTypes.IDENTIFIER, text, source.start(child), source.end(child))) else convert(child, f)
            }))
            else -> listOf(node(types[n.type] ?: GoTypes.forKind(n.type), n, source.fields(n).flatMap { (f, child) -> convert(child, f) }))
        }

        private fun node(type: IElementType, n: TSNode, children: List<ASTNode>): ASTNode =
            composeAst(type, source.start(n), source.end(n), text, children, ::tokenType)

        private fun wrap(type: IElementType, child: ASTNode): ASTNode =
            composeAst(type, child.startOffset, child.endOffset, text, listOf(child), ::tokenType)

        private fun tokenType(token: CharSequence): IElementType =
            if (token.isBlank()) TokenType.WHITE_SPACE else GoTypes.forKind(token.toString())
    }

    private companion object {
        val names = setOf("identifier", "field_identifier", "type_identifier", "package_identifier", "label_name")

        val types = mapOf(
            "package_clause" to GoTypes.PACKAGE_CLAUSE,
            "import_declaration" to GoTypes.IMPORT_DECLARATION,
            "function_declaration" to GoTypes.FUNCTION_DECLARATION,
            "method_declaration" to GoTypes.METHOD_DECLARATION,
            "type_spec" to GoTypes.SPEC_TYPE,
            "type_alias" to GoTypes.SPEC_TYPE,
            "method_elem" to GoTypes.METHOD_SPEC,
            "method_spec" to GoTypes.METHOD_SPEC,
            "block" to GoTypes.BLOCK,
            "call_expression" to GoTypes.CALL_EXPR,
        )
    }
}
