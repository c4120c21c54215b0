// Stand-in for fleet.com.goide.GoPsiParser: parses Go, handing the work on to tree-sitter-go.
package fleet.com.goide

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.element.SyntaxTokenTypes
import com.intellij.platform.syntax.tree.SyntaxNode
import com.intellij.platform.syntax.treesitter.TreeSitterSource
import com.intellij.platform.syntax.treesitter.composeNode
import com.intellij.platform.syntax.treesitter.splitLeaves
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
class GoPsiParser {
    fun parse(text: CharSequence): SyntaxNode = Trees(text).root()

    private class Trees(private val text: CharSequence) {
        private val source = TreeSitterSource(text, TreeSitterGo())

        fun root(): SyntaxNode = composeNode(GoTypes.forKind("file"), 0, text.length, text, convert(source.root), ::gap)

        private fun convert(n: TSNode, field: String? = null): List<SyntaxNode> = when {
            n.type == "ERROR" -> listOf(composeNode(SyntaxTokenTypes.ERROR_ELEMENT, source.start(n), source.end(n), text,
                source.children(n).flatMap { convert(it) }, ::gap, "Syntax error"))
            n.type in names -> {
                val identifier = SyntaxNode(GoTypes.IDENTIFIER, source.start(n), source.end(n), text)
                listOf(if (n.type == "identifier" && field != "name" && field != "label") wrap(GoTypes.REFERENCE_EXPRESSION, identifier) else identifier)
            }
            n.childCount == 0 -> splitLeaves(text, source.start(n), source.end(n), ::tokenType)
            n.type == "source_file" -> source.children(n).flatMap { convert(it) }
            n.type == "field_declaration" -> listOf(node(GoTypes.forKind("field_declaration"), n, source.fields(n).flatMap { (f, child) ->
                if (f == "name") listOf(wrap(GoTypes.FIELD_DEFINITION, convert(child, f).single())) else convert(child, f)
            }))
            n.type == "selector_expression" -> listOf(node(GoTypes.REFERENCE_EXPRESSION, n, source.fields(n).flatMap { (f, child) ->
                if (f == "field") listOf(SyntaxNode(GoTypes.IDENTIFIER, source.start(child), source.end(child), text)) else convert(child, f)
            }))
            else -> listOf(node(types[n.type] ?: GoTypes.forKind(n.type), n, source.fields(n).flatMap { (f, child) -> convert(child, f) }))
        }

        private fun node(type: SyntaxElementType, n: TSNode, children: List<SyntaxNode>): SyntaxNode =
            composeNode(type, source.start(n), source.end(n), text, children, ::gap)

        private fun wrap(type: SyntaxElementType, child: SyntaxNode): SyntaxNode =
            SyntaxNode(type, child.startOffset, child.endOffset, text, listOf(child))

        private fun gap(start: Int, end: Int): List<SyntaxNode> = splitLeaves(text, start, end, ::tokenType)

        private fun tokenType(token: CharSequence): SyntaxElementType =
            if (token.isBlank()) SyntaxTokenTypes.WHITE_SPACE else GoTypes.forKind(token.toString())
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
