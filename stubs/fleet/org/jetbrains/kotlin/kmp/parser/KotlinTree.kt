// Part of the stand-in for fleet.org.jetbrains.kotlin.kmp.parser.KotlinParser: shapes the tree-sitter Kotlin tree into Kotlin's node types.
package fleet.org.jetbrains.kotlin.kmp.parser

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.tree.SyntaxNode
import com.intellij.platform.syntax.treesitter.GrammarNode
import com.intellij.platform.syntax.treesitter.SyntaxShaper
import com.intellij.platform.syntax.treesitter.parseGrammarTree
import fleet.org.jetbrains.kotlin.kmp.lexer.KtTokens
import fleet.org.jetbrains.kotlin.kmp.parser.KtNodeTypes.of
import org.treesitter.TreeSitterKotlin

private val kotlinGrammar by lazy { TreeSitterKotlin() }

/** Parses Kotlin [text] into a KT_FILE tree whose leaves cover the whole text. */
internal fun buildKotlinTree(text: CharSequence): SyntaxNode = KotlinTree(text).build()

/**
 * Maps the grammar's nodes to Kotlin's: a FUN holds its VALUE_PARAMETER_LIST and BLOCK, a CLASS
 * its CLASS_BODY, an IF its CONDITION, THEN and ELSE, loops their BODY, a lambda a FUNCTION_LITERAL
 * with a BLOCK of its statements, `a.b(c)` a DOT_QUALIFIED_EXPRESSION over a CALL_EXPRESSION, and
 * doc comments sit first in the declaration they precede.
 */
private class KotlinTree(text: CharSequence) : SyntaxShaper(text) {
    // A file with no package line or no imports gets no PACKAGE_DIRECTIVE or IMPORT_LIST here,
    // since those nodes come only from grammar nodes the text contains; the Kotlin parser always
    // puts both at the top of KT_FILE, empty if the text has none.
    fun build(): SyntaxNode = root(KtNodeTypes.KT_FILE, children(parseGrammarTree(text, kotlinGrammar)))

    private fun children(g: GrammarNode): List<SyntaxNode> = arrange(g.children.flatMap { convert(it, g) })

    private fun children(g: GrammarNode, type: SyntaxElementType): List<SyntaxNode> =
        listOf(if (g.children.isEmpty()) leaf(type, g) else node(type, children(g), g.start))

    private fun convert(g: GrammarNode, parent: GrammarNode): List<SyntaxNode> {
        if (g.isError) {
            val only = g.children.singleOrNull()
            return if (only != null && only.named && !only.hasError()) convert(only, parent)
            else listOf(error(children(g), g))
        }
        if (!g.named) return listOf(leaf(token(g, parent), g))
        return when (g.kind) {
            "line_comment" -> listOf(leaf(KtTokens.EOL_COMMENT, g))
            "multiline_comment" -> listOf(
                if (isDoc(g)) docComment(KtTokens.DOC_COMMENT, g, KtTokens.KDOC_START, KtTokens.KDOC_TEXT, KtTokens.KDOC_LEADING_ASTERISK, KtTokens.KDOC_END)
                else leaf(KtTokens.BLOCK_COMMENT, g)
            )
            "shebang_line" -> listOf(leaf(KtTokens.SHEBANG_COMMENT, g))
            "simple_identifier", "type_identifier" ->
                if (parent.kind in namingParents) listOf(leaf(KtTokens.IDENTIFIER, g)) else listOf(reference(g))
            "identifier" -> listOf(qualified(g))
            "package_header" -> children(g, KtNodeTypes.PACKAGE_DIRECTIVE)
            "import_list" -> children(g, KtNodeTypes.IMPORT_LIST)
            "import_header" -> children(g, KtNodeTypes.IMPORT_DIRECTIVE)
            "import_alias" -> children(g, KtNodeTypes.IMPORT_ALIAS)
            "wildcard_import" -> if (g.children.isEmpty()) listOf(leaf(KtTokens.MUL, g)) else children(g)
            "class_declaration" -> children(g, KtNodeTypes.CLASS)
            "object_declaration", "companion_object" -> children(g, KtNodeTypes.OBJECT_DECLARATION)
            "object_literal" -> listOf(node(of("OBJECT_LITERAL"), children(g, KtNodeTypes.OBJECT_DECLARATION)))
            "class_body", "enum_class_body" -> children(g, KtNodeTypes.CLASS_BODY)
            "primary_constructor" -> listOf(node(KtNodeTypes.PRIMARY_CONSTRUCTOR, parameterList(children(g))))
            "class_parameter", "parameter_with_optional_type", "parameter" -> children(g, KtNodeTypes.VALUE_PARAMETER)
            "function_value_parameters" -> listOf(valueParameters(g))
            "function_declaration", "anonymous_function" -> children(g, KtNodeTypes.FUN)
            "function_body", "control_structure_body" -> braced(children(g))
            "statements", "binding_pattern_kind", "call_suffix", "navigation_suffix", "when_subject" -> children(g)
            "getter", "setter" -> listOf(node(KtNodeTypes.PROPERTY_ACCESSOR, parameterList(braced(children(g)))))
            "property_declaration" -> children(g, KtNodeTypes.PROPERTY)
            "variable_declaration" -> when (parent.kind) {
                "property_declaration" -> children(g)
                "multi_variable_declaration" -> children(g, of("DESTRUCTURING_DECLARATION_ENTRY"))
                else -> children(g, KtNodeTypes.VALUE_PARAMETER)
            }
            "multi_variable_declaration" -> children(g, of("DESTRUCTURING_DECLARATION"))
            "anonymous_initializer" -> listOf(node(KtNodeTypes.CLASS_INITIALIZER, braced(children(g))))
            "secondary_constructor" -> listOf(node(KtNodeTypes.SECONDARY_CONSTRUCTOR, braced(children(g))))
            "if_expression" -> listOf(ifExpression(g))
            "for_statement" -> listOf(loop(g, KtNodeTypes.FOR))
            "while_statement" -> listOf(loop(g, KtNodeTypes.WHILE))
            "do_while_statement" -> listOf(loop(g, KtNodeTypes.DO_WHILE))
            "when_expression" -> children(g, KtNodeTypes.WHEN)
            "when_entry" -> children(g, KtNodeTypes.WHEN_ENTRY)
            "when_condition" -> children(g, of("WHEN_CONDITION_EXPRESSION"))
            "try_expression" -> listOf(node(KtNodeTypes.TRY, braced(children(g))))
            "catch_block" -> listOf(node(KtNodeTypes.CATCH, parameterList(braced(children(g)))))
            "finally_block" -> listOf(node(KtNodeTypes.FINALLY, braced(children(g))))
            "lambda_literal" -> listOf(lambda(g))
            "lambda_parameters" -> children(g, KtNodeTypes.VALUE_PARAMETER_LIST)
            "annotated_lambda" -> children(g, of("LAMBDA_ARGUMENT"))
            "call_expression" -> listOf(call(g))
            "navigation_expression" -> children(g, qualifiedType(g.children.lastOrNull()))
            "value_arguments" -> children(g, KtNodeTypes.VALUE_ARGUMENT_LIST)
            "value_argument" -> listOf(valueArgument(g))
            "string_literal", "line_string_literal", "multi_line_string_literal" -> listOf(stringTemplate(g))
            "modifiers", "parameter_modifiers", "type_modifiers" -> children(g, KtNodeTypes.MODIFIER_LIST)
            "annotation" -> children(g, KtNodeTypes.ANNOTATION_ENTRY)
            "file_annotation" -> listOf(node(of("FILE_ANNOTATION_LIST"), children(g, KtNodeTypes.ANNOTATION_ENTRY)))
            "constructor_invocation" -> callee(g)
            "delegation_specifier" ->
                children(g, of(if (g.children.any { it.kind == "constructor_invocation" }) "SUPER_TYPE_CALL_ENTRY" else "SUPER_TYPE_ENTRY"))
            "user_type", "nullable_type", "function_type", "parenthesized_type", "non_nullable_type" ->
                if (parent.kind in typeKinds) children(g, typeType(g)) else listOf(node(KtNodeTypes.TYPE_REFERENCE, children(g, typeType(g))))
            "jump_expression" -> children(g, jumpType(g))
            in binaryKinds -> children(g, of("BINARY_EXPRESSION"))
            else -> if (g.kind.endsWith("_modifier")) children(g) else children(g, of(nodeNames[g.kind] ?: g.kind.uppercase()))
        }
    }

    private fun token(g: GrammarNode, parent: GrammarNode): SyntaxElementType =
        KtTokens.token(g.kind, modifier = parent.kind.endsWith("modifier") || parent.kind.endsWith("modifiers"))

    private fun isDoc(g: GrammarNode) = text.startsWith("/**", g.start) && g.end - g.start > 4

    private fun GrammarNode.hasError(): Boolean = isError || children.any { it.hasError() }

    private fun reference(g: GrammarNode) = node(KtNodeTypes.REFERENCE_EXPRESSION, listOf(leaf(KtTokens.IDENTIFIER, g)))

    /** `a.b.c` as DOT_QUALIFIED_EXPRESSION(DOT_QUALIFIED_EXPRESSION(a . b) . c); `a` as a reference. */
    private fun qualified(g: GrammarNode): SyntaxNode {
        var result: SyntaxNode? = null
        val pending = ArrayList<SyntaxNode>()
        for (child in g.children) {
            if (child.kind == "simple_identifier") {
                val ref = reference(child)
                result = if (result == null) ref else node(KtNodeTypes.DOT_QUALIFIED_EXPRESSION, listOf(result) + pending + ref)
                pending.clear()
            } else {
                pending += convert(child, g)
            }
        }
        return if (pending.isEmpty()) result!! else node(KtNodeTypes.DOT_QUALIFIED_EXPRESSION, listOfNotNull(result) + pending)
    }

    private fun qualifiedType(suffix: GrammarNode?): SyntaxElementType =
        if (suffix?.children?.any { it.kind == "?." } == true) KtNodeTypes.SAFE_ACCESS_EXPRESSION
        else KtNodeTypes.DOT_QUALIFIED_EXPRESSION

    /** `{ ... }` among [nodes] as one BLOCK, from the first LBRACE to the last RBRACE. */
    private fun braced(nodes: List<SyntaxNode>): List<SyntaxNode> {
        val open = nodes.indexOfFirst { it.type == KtTokens.LBRACE }
        val close = nodes.indexOfLast { it.type == KtTokens.RBRACE }
        if (open < 0 || close < open) return nodes
        return nodes.subList(0, open) + node(KtNodeTypes.BLOCK, nodes.subList(open, close + 1)) + nodes.subList(close + 1, nodes.size)
    }

    /** `( ... )` among [nodes] as a VALUE_PARAMETER_LIST; a parameter not yet wrapped becomes a VALUE_PARAMETER. */
    private fun parameterList(nodes: List<SyntaxNode>): List<SyntaxNode> {
        val open = nodes.indexOfFirst { it.type == KtTokens.LPAR }
        val close = nodes.indexOfLast { it.type == KtTokens.RPAR }
        if (open < 0 || close < open) return nodes
        val inner = nodes.subList(open + 1, close)
        val parameters = if (inner.any { it.type == KtNodeTypes.VALUE_PARAMETER } || inner.isEmpty()) inner
        else listOf(node(KtNodeTypes.VALUE_PARAMETER, inner))
        return nodes.subList(0, open) +
            node(KtNodeTypes.VALUE_PARAMETER_LIST, listOf(nodes[open]) + parameters + nodes[close]) +
            nodes.subList(close + 1, nodes.size)
    }

    /** Each parameter with its modifiers and default value, between the commas, as one VALUE_PARAMETER. */
    private fun valueParameters(g: GrammarNode): SyntaxNode {
        val result = ArrayList<SyntaxNode>()
        val group = ArrayList<SyntaxNode>()
        fun flush() {
            if (group.isNotEmpty()) result += node(KtNodeTypes.VALUE_PARAMETER, group.toList())
            group.clear()
        }
        for (child in g.children) {
            if (!child.named && child.kind in setOf("(", ",", ")")) {
                flush()
                result += convert(child, g)
            } else if (child.kind == "parameter") {
                group += children(child)
            } else {
                group += convert(child, g)
            }
        }
        flush()
        return node(KtNodeTypes.VALUE_PARAMETER_LIST, arrange(result), g.start)
    }

    private fun ifExpression(g: GrammarNode): SyntaxNode {
        var seenElse = false
        val result = g.children.flatMap { child ->
            when {
                child.kind == "else" && !child.named -> { seenElse = true; convert(child, g) }
                child.kind == "control_structure_body" ->
                    listOf(node(if (seenElse) KtNodeTypes.ELSE else KtNodeTypes.THEN, convert(child, g), child.start))
                else -> convert(child, g)
            }
        }
        return node(KtNodeTypes.IF, conditioned(result))
    }

    private fun loop(g: GrammarNode, type: SyntaxElementType): SyntaxNode {
        var seenIn = false
        val result = g.children.flatMap { child ->
            when {
                child.kind == "control_structure_body" -> listOf(node(KtNodeTypes.BODY, convert(child, g), child.start))
                child.kind == "in" && !child.named -> { seenIn = true; convert(child, g) }
                seenIn && child.named && child.kind != "line_comment" && child.kind != "multiline_comment" -> {
                    seenIn = false
                    listOf(node(of("LOOP_RANGE"), convert(child, g)))
                }
                else -> convert(child, g)
            }
        }
        return node(type, if (type == KtNodeTypes.FOR) result else conditioned(result))
    }

    /** The expression between the first `(` and its `)` as a CONDITION. */
    private fun conditioned(nodes: List<SyntaxNode>): List<SyntaxNode> {
        val open = nodes.indexOfFirst { it.type == KtTokens.LPAR }
        val close = nodes.indexOfFirst { it.type == KtTokens.RPAR }
        if (open < 0 || close <= open + 1) return nodes
        return nodes.subList(0, open + 1) + node(KtNodeTypes.CONDITION, nodes.subList(open + 1, close)) + nodes.subList(close, nodes.size)
    }

    /** LAMBDA_EXPRESSION(FUNCTION_LITERAL({ parameters -> BLOCK(statements) })). */
    private fun lambda(g: GrammarNode): SyntaxNode {
        val nodes = children(g)
        val close = nodes.indexOfLast { it.type == KtTokens.RBRACE }.takeIf { it >= 0 } ?: nodes.size
        val arrow = nodes.indexOfFirst { it.type == KtTokens.ARROW }
        val bodyStart = if (arrow >= 0) arrow + 1 else minOf(1, nodes.size)
        val statements = nodes.subList(bodyStart, close)
        val at = nodes.getOrNull(close)?.startOffset ?: g.end
        val literal = nodes.subList(0, bodyStart) + node(KtNodeTypes.BLOCK, statements, at) + nodes.subList(close, nodes.size)
        return node(KtNodeTypes.LAMBDA_EXPRESSION, listOf(node(KtNodeTypes.FUNCTION_LITERAL, literal)))
    }

    /** `a.f(x)` as DOT_QUALIFIED_EXPRESSION(a . CALL_EXPRESSION(f (x))); `f(x)` as CALL_EXPRESSION. */
    private fun call(g: GrammarNode): SyntaxNode {
        val callee = g.children.first()
        val rest = g.children.drop(1).flatMap { convert(it, g) }
        val suffix = callee.children.lastOrNull()
        val name = suffix?.children?.lastOrNull()
        if (callee.kind != "navigation_expression" || suffix?.kind != "navigation_suffix" || name?.kind != "simple_identifier") {
            return node(KtNodeTypes.CALL_EXPRESSION, convert(callee, g) + rest)
        }
        val receiver = callee.children.dropLast(1).flatMap { convert(it, callee) } +
            suffix.children.dropLast(1).flatMap { convert(it, suffix) }
        return node(qualifiedType(suffix), receiver + node(KtNodeTypes.CALL_EXPRESSION, listOf(reference(name)) + rest))
    }

    /** An annotation's or super type's `Type(args)`: CONSTRUCTOR_CALLEE(TYPE_REFERENCE(...)) and the arguments. */
    private fun callee(g: GrammarNode): List<SyntaxNode> = g.children.flatMap { child ->
        if (child.kind == "user_type") listOf(node(of("CONSTRUCTOR_CALLEE"), convert(child, g))) else convert(child, g)
    }

    private fun valueArgument(g: GrammarNode): SyntaxNode {
        val named = g.children.size >= 2 && g.children[0].kind == "simple_identifier" && g.children[1].kind == "="
        val nodes = if (named) {
            listOf(node(KtNodeTypes.VALUE_ARGUMENT_NAME, listOf(reference(g.children[0])))) + g.children.drop(1).flatMap { convert(it, g) }
        } else children(g)
        return node(KtNodeTypes.VALUE_ARGUMENT, nodes, g.start)
    }

    /** STRING_TEMPLATE(OPEN_QUOTE, entries, CLOSING_QUOTE). */
    private fun stringTemplate(g: GrammarNode): SyntaxNode {
        val quote = if (text.startsWith("\"\"\"", g.start) && g.end - g.start >= 6) 3 else 1
        val open = SyntaxNode(KtTokens.OPEN_QUOTE, g.start, g.start + quote, text)
        val close = SyntaxNode(KtTokens.CLOSING_QUOTE, g.end - quote, g.end, text)
        val inner = g.children.filter { it.named || (it.start >= open.endOffset && it.end <= close.startOffset) }
        val entries = ArrayList<SyntaxNode>()
        var i = 0
        while (i < inner.size) {
            val child = inner[i]
            val next = inner.getOrNull(i + 1)
            when {
                child.kind == "$" && next?.kind == "interpolated_identifier" -> {
                    entries += node(of("SHORT_STRING_TEMPLATE_ENTRY"), listOf(leaf(KtTokens.SHORT_TEMPLATE_ENTRY_START, child), reference(next)))
                    i++
                }
                child.kind == "\${" -> {
                    val end = (i + 1 until inner.size).firstOrNull { inner[it].kind == "}" } ?: (inner.size - 1)
                    val parts = listOf(leaf(KtTokens.LONG_TEMPLATE_ENTRY_START, child)) +
                        inner.subList(i + 1, end).flatMap { if (it.kind == "interpolated_expression") children(it) else convert(it, g) } +
                        listOfNotNull(inner.getOrNull(end)?.takeIf { it.kind == "}" }?.let { leaf(KtTokens.LONG_TEMPLATE_ENTRY_END, it) })
                    entries += node(of("LONG_STRING_TEMPLATE_ENTRY"), parts)
                    i = end
                }
                child.kind == "character_escape" || child.kind == "escape_sequence" ->
                    entries += node(of("ESCAPE_STRING_TEMPLATE_ENTRY"), listOf(leaf(KtTokens.ESCAPE_SEQUENCE, child)))
                child.kind in setOf("line_comment", "multiline_comment") -> entries += convert(child, g)
                else -> entries += node(of("LITERAL_STRING_TEMPLATE_ENTRY"), listOf(leaf(KtTokens.REGULAR_STRING_PART, child)))
            }
            i++
        }
        return node(KtNodeTypes.STRING_TEMPLATE, listOf(open) + entries + close)
    }

    private fun typeType(g: GrammarNode) = of(g.kind.uppercase())

    private fun jumpType(g: GrammarNode) = of(
        when (g.children.firstOrNull()?.kind) {
            "throw" -> "THROW"
            "break", "break@" -> "BREAK"
            "continue", "continue@" -> "CONTINUE"
            else -> "RETURN"
        }
    )

    /**
     * Puts property accessors the grammar leaves after their property into it, and each doc comment
     * into the declaration right after it.
     */
    private fun arrange(nodes: List<SyntaxNode>): List<SyntaxNode> {
        if (nodes.none { it.type == KtNodeTypes.PROPERTY_ACCESSOR || it.type == KtTokens.DOC_COMMENT }) return nodes
        val result = ArrayList<SyntaxNode>()
        for (node in nodes) {
            val last = result.lastOrNull()
            if (node.type == KtNodeTypes.PROPERTY_ACCESSOR && last?.type == KtNodeTypes.PROPERTY) {
                result[result.size - 1] = node(KtNodeTypes.PROPERTY, childrenOf(last) + node)
            } else if (node.type in declarations && last?.type == KtTokens.DOC_COMMENT &&
                text.subSequence(last.endOffset, node.startOffset).isBlank()
            ) {
                result[result.size - 1] = node(node.type, listOf(last) + childrenOf(node))
            } else {
                result += node
            }
        }
        return result
    }

    private fun childrenOf(node: SyntaxNode): List<SyntaxNode> = generateSequence(node.firstChild()) { it.nextSibling() }.toList()

    companion object {
        /** Grammar nodes whose identifier names what they declare rather than refers to something. */
        val namingParents = setOf(
            "function_declaration", "class_declaration", "object_declaration", "companion_object", "variable_declaration",
            "parameter", "class_parameter", "parameter_with_optional_type", "import_alias", "enum_entry", "type_alias",
            "type_parameter", "catch_block", "label", "anonymous_function",
        )

        val typeKinds = setOf("user_type", "nullable_type", "parenthesized_type", "non_nullable_type")

        // A check_expression covers both `x in y` and `x is T`, so an `is` check becomes a
        // BINARY_EXPRESSION here, where the Kotlin parser builds an IS_EXPRESSION.
        val binaryKinds = setOf(
            "additive_expression", "multiplicative_expression", "comparison_expression", "equality_expression",
            "conjunction_expression", "disjunction_expression", "elvis_expression", "infix_expression", "range_expression",
            "check_expression", "assignment",
        )

        val declarations = setOf(
            KtNodeTypes.CLASS, KtNodeTypes.OBJECT_DECLARATION, KtNodeTypes.FUN, KtNodeTypes.PROPERTY,
            KtNodeTypes.SECONDARY_CONSTRUCTOR, KtNodeTypes.CLASS_INITIALIZER, of("TYPEALIAS"), of("ENUM_ENTRY"),
        )

        // A grammar kind that neither a case in convert nor this map names becomes a type named
        // after the kind in capitals, so the tree can hold type names that are not among the
        // Kotlin parser's fixed set of node types.
        val nodeNames = mapOf(
            "as_expression" to "BINARY_WITH_TYPE", "prefix_expression" to "PREFIX_EXPRESSION",
            "postfix_expression" to "POSTFIX_EXPRESSION", "parenthesized_expression" to "PARENTHESIZED",
            "indexing_expression" to "ARRAY_ACCESS_EXPRESSION", "indexing_suffix" to "INDICES",
            "callable_reference" to "CALLABLE_REFERENCE_EXPRESSION", "integer_literal" to "INTEGER_CONSTANT",
            "hex_literal" to "INTEGER_CONSTANT", "bin_literal" to "INTEGER_CONSTANT", "long_literal" to "INTEGER_CONSTANT",
            "unsigned_literal" to "INTEGER_CONSTANT", "real_literal" to "FLOAT_CONSTANT", "boolean_literal" to "BOOLEAN_CONSTANT",
            "character_literal" to "CHARACTER_CONSTANT", "type_alias" to "TYPEALIAS", "type_parameters" to "TYPE_PARAMETER_LIST",
            "type_arguments" to "TYPE_ARGUMENT_LIST", "type_constraints" to "TYPE_CONSTRAINT_LIST",
            "constructor_delegation_call" to "CONSTRUCTOR_DELEGATION_CALL", "property_delegate" to "PROPERTY_DELEGATE",
            "use_site_target" to "ANNOTATION_TARGET", "spread_expression" to "SPREAD",
        )
    }
}
