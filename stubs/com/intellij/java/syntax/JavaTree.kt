// Part of the stand-in for com.intellij.java.syntax.JavaSyntaxDefinition: shapes the tree-sitter Java tree into Java's node types.
package com.intellij.java.syntax

import com.intellij.java.syntax.element.JavaDocSyntaxElementType
import com.intellij.java.syntax.element.JavaDocSyntaxTokenTypes
import com.intellij.java.syntax.element.JavaSyntaxElementType
import com.intellij.java.syntax.element.JavaSyntaxElementType.of
import com.intellij.java.syntax.element.JavaSyntaxTokenType
import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.tree.SyntaxNode
import com.intellij.platform.syntax.treesitter.GrammarNode
import com.intellij.platform.syntax.treesitter.SyntaxShaper
import com.intellij.platform.syntax.treesitter.parseGrammarTree
import org.treesitter.TreeSitterJava

private val javaGrammar by lazy { TreeSitterJava() }

/** Parses Java [text] into a JAVA_FILE tree whose leaves cover the whole text. */
internal fun buildJavaTree(text: CharSequence): SyntaxNode = JavaTree(text).build()

/**
 * Maps the grammar's nodes to Java's: the imports in an IMPORT_LIST, a CLASS with its braces and
 * members directly inside, a METHOD with PARAMETER_LIST and CODE_BLOCK, a block used as a
 * statement as BLOCK_STATEMENT(CODE_BLOCK), qualified names as nested JAVA_CODE_REFERENCEs, calls
 * as METHOD_CALL_EXPRESSION(REFERENCE_EXPRESSION, EXPRESSION_LIST), and doc comments first in the
 * declaration they precede.
 */
private class JavaTree(text: CharSequence) : SyntaxShaper(text) {
    fun build(): SyntaxNode = root(JavaSyntaxElementType.JAVA_FILE, importList(children(parseGrammarTree(text, javaGrammar))))

    private fun children(g: GrammarNode): List<SyntaxNode> = bindDocs(g.children.flatMap { convert(it, g) })

    private fun children(g: GrammarNode, type: SyntaxElementType): List<SyntaxNode> =
        listOf(if (g.children.isEmpty()) leaf(type, g) else node(type, children(g), g.start))

    private fun convert(g: GrammarNode, parent: GrammarNode): List<SyntaxNode> {
        if (g.isError) {
            val only = g.children.singleOrNull()
            return if (only != null && only.named && !only.hasError()) convert(only, parent)
            else listOf(error(children(g), g))
        }
        if (!g.named) return listOf(leaf(JavaSyntaxTokenType.token(g.kind), g))
        // Each wrapper node here comes only from a grammar node that is present. A MODIFIER_LIST
        // or THROWS_LIST therefore appears only when the source writes modifiers or throws,
        // whereas IntelliJ's Java parser gives such declarations these lists even when they are
        // empty. A declaration with several declarators, such as `int a, b;`, becomes one FIELD or
        // one LOCAL_VARIABLE holding both names, where IntelliJ makes one per name.
        return when (g.kind) {
            "line_comment" -> listOf(leaf(JavaSyntaxTokenType.END_OF_LINE_COMMENT, g))
            "block_comment" -> listOf(
                if (text.startsWith("/**", g.start) && g.end - g.start > 4) docComment(
                    JavaDocSyntaxElementType.DOC_COMMENT, g, JavaDocSyntaxTokenTypes.DOC_COMMENT_START, JavaDocSyntaxTokenTypes.DOC_COMMENT_DATA,
                    JavaDocSyntaxTokenTypes.DOC_COMMENT_LEADING_ASTERISKS, JavaDocSyntaxTokenTypes.DOC_COMMENT_END,
                ) else leaf(JavaSyntaxTokenType.C_STYLE_COMMENT, g)
            )
            "identifier", "type_identifier" -> listOf(identifier(g, parent))
            "scoped_identifier", "scoped_type_identifier" -> listOf(codeReference(g))
            "package_declaration" -> children(g, JavaSyntaxElementType.PACKAGE_STATEMENT)
            "import_declaration" -> listOf(import(g))
            "asterisk" -> children(g)
            "class_declaration", "interface_declaration", "enum_declaration", "record_declaration", "annotation_type_declaration" ->
                children(g, JavaSyntaxElementType.CLASS)
            "class_body", "interface_body", "enum_body", "annotation_type_body", "enum_body_declarations" -> children(g)
            "modifiers" -> children(g, JavaSyntaxElementType.MODIFIER_LIST)
            "marker_annotation", "annotation" -> children(g, of("ANNOTATION"))
            "annotation_argument_list" -> children(g, of("ANNOTATION_PARAMETER_LIST"))
            "superclass", "extends_interfaces" -> children(g, of("EXTENDS_LIST"))
            "super_interfaces" -> children(g, of("IMPLEMENTS_LIST"))
            "type_list" -> children(g)
            "method_declaration", "constructor_declaration", "compact_constructor_declaration", "annotation_type_element_declaration" ->
                children(g, JavaSyntaxElementType.METHOD)
            "formal_parameters" ->
                children(g, if (parent.kind == "record_declaration") of("RECORD_HEADER") else JavaSyntaxElementType.PARAMETER_LIST)
            "formal_parameter", "spread_parameter", "receiver_parameter", "catch_formal_parameter" ->
                children(g, JavaSyntaxElementType.PARAMETER)
            "variable_declarator", "catch_type" -> children(g)
            "throws" -> children(g, of("THROWS_LIST"))
            "field_declaration", "constant_declaration" -> children(g, JavaSyntaxElementType.FIELD)
            "local_variable_declaration" ->
                listOf(node(of("DECLARATION_STATEMENT"), children(g, JavaSyntaxElementType.LOCAL_VARIABLE)))
            "enum_constant" -> children(g, of("ENUM_CONSTANT"))
            "static_initializer" -> listOf(node(of("CLASS_INITIALIZER"), children(g)))
            "block", "constructor_body" -> block(g, parent)
            "if_statement" -> children(g, JavaSyntaxElementType.IF_STATEMENT)
            "for_statement" -> children(g, JavaSyntaxElementType.FOR_STATEMENT)
            "enhanced_for_statement" -> listOf(forEach(g))
            "while_statement" -> children(g, JavaSyntaxElementType.WHILE_STATEMENT)
            "do_statement" -> children(g, JavaSyntaxElementType.DO_WHILE_STATEMENT)
            "try_statement", "try_with_resources_statement" -> children(g, JavaSyntaxElementType.TRY_STATEMENT)
            "resource_specification" -> children(g, of("RESOURCE_LIST"))
            "catch_clause" -> children(g, JavaSyntaxElementType.CATCH_SECTION)
            "finally_clause" -> children(g)
            "switch_expression" -> children(g, if (parent.kind in statementParents) JavaSyntaxElementType.SWITCH_STATEMENT else JavaSyntaxElementType.SWITCH_EXPRESSION)
            "switch_block" -> children(g, JavaSyntaxElementType.CODE_BLOCK)
            "switch_block_statement_group" -> switchGroup(g)
            "switch_rule" -> children(g, JavaSyntaxElementType.SWITCH_LABELED_RULE)
            "switch_label" -> children(g)
            "synchronized_statement" -> children(g, JavaSyntaxElementType.SYNCHRONIZED_STATEMENT)
            "parenthesized_expression" ->
                if (parent.kind in conditionParents) children(g) else children(g, of("PARENTHESIZED_EXPRESSION"))
            "lambda_expression" -> children(g, JavaSyntaxElementType.LAMBDA_EXPRESSION)
            "inferred_parameters" -> listOf(node(JavaSyntaxElementType.PARAMETER_LIST, g.children.flatMap {
                if (it.kind == "identifier") listOf(node(JavaSyntaxElementType.PARAMETER, listOf(leaf(JavaSyntaxTokenType.IDENTIFIER, it)))) else convert(it, g)
            }))
            "method_invocation" -> listOf(call(g))
            "field_access" -> children(g, JavaSyntaxElementType.REFERENCE_EXPRESSION)
            "argument_list" -> children(g, JavaSyntaxElementType.EXPRESSION_LIST)
            "object_creation_expression" -> listOf(newExpression(g))
            "string_literal" ->
                listOf(node(of("LITERAL_EXPRESSION"), listOf(leaf(if (text.startsWith("\"\"\"", g.start)) JavaSyntaxTokenType.TEXT_BLOCK_LITERAL else JavaSyntaxTokenType.STRING_LITERAL, g))))
            "this", "super" -> listOf(node(of(g.kind.uppercase() + "_EXPRESSION"), listOf(leaf(JavaSyntaxTokenType.token(g.kind), g))))
            "true", "false", "null_literal" -> listOf(node(of("LITERAL_EXPRESSION"), listOf(leaf(JavaSyntaxTokenType.token(text.substring(g.start, g.end)), g))))
            "integral_type", "floating_point_type", "boolean_type", "void_type", "generic_type", "array_type" ->
                if (parent.kind in typeKinds) typeChildren(g) else listOf(node(of("TYPE"), typeChildren(g)))
            "update_expression" ->
                children(g, of(if (g.children.firstOrNull()?.named == false) "PREFIX_EXPRESSION" else "POSTFIX_EXPRESSION"))
            else -> children(g, of(nodeNames[g.kind] ?: g.kind.uppercase()))
        }
    }

    private fun GrammarNode.hasError(): Boolean = isError || children.any { it.hasError() }

    /** A name being declared stays an IDENTIFIER; a name used is a reference to it. */
    private fun identifier(g: GrammarNode, parent: GrammarNode): SyntaxNode {
        val name = leaf(JavaSyntaxTokenType.IDENTIFIER, g)
        return when {
            parent.kind == "marker_annotation" || parent.kind == "annotation" || parent.kind == "package_declaration" ->
                node(JavaSyntaxElementType.JAVA_CODE_REFERENCE, listOf(name))
            g.field == "name" || g.field == "field" -> name
            parent.kind == "lambda_expression" && g.field == "parameters" ->
                node(JavaSyntaxElementType.PARAMETER_LIST, listOf(node(JavaSyntaxElementType.PARAMETER, listOf(name))))
            g.kind == "type_identifier" && parent.kind != "type_parameter" -> {
                val reference = node(JavaSyntaxElementType.JAVA_CODE_REFERENCE, listOf(name))
                if (parent.kind in typeKinds || parent.kind in referenceParents) reference else node(of("TYPE"), listOf(reference))
            }
            parent.kind in namingParents -> name
            else -> node(JavaSyntaxElementType.REFERENCE_EXPRESSION, listOf(name))
        }
    }

    /** `a.b.C` as JAVA_CODE_REFERENCE(JAVA_CODE_REFERENCE(JAVA_CODE_REFERENCE(a) . b) . C). */
    private fun codeReference(g: GrammarNode, type: SyntaxElementType = JavaSyntaxElementType.JAVA_CODE_REFERENCE): SyntaxNode {
        val parts = g.children.flatMapIndexed { i, child ->
            when {
                child.kind == "scoped_identifier" || child.kind == "scoped_type_identifier" -> listOf(codeReference(child))
                (child.kind == "identifier" || child.kind == "type_identifier") && i == 0 ->
                    listOf(node(JavaSyntaxElementType.JAVA_CODE_REFERENCE, listOf(leaf(JavaSyntaxTokenType.IDENTIFIER, child))))
                child.kind == "identifier" || child.kind == "type_identifier" -> listOf(leaf(JavaSyntaxTokenType.IDENTIFIER, child))
                else -> convert(child, g)
            }
        }
        return node(type, parts)
    }

    /** IMPORT_STATEMENT, IMPORT_STATIC_STATEMENT (with an IMPORT_STATIC_REFERENCE to a member) or IMPORT_MODULE_STATEMENT. */
    private fun import(g: GrammarNode): SyntaxNode {
        val isStatic = g.children.any { !it.named && it.kind == "static" }
        val isModule = g.children.any { !it.named && it.kind == "module" }
        val onDemand = g.children.any { it.kind == "asterisk" }
        val nodes = g.children.flatMap { child ->
            when {
                child.kind != "scoped_identifier" && child.kind != "identifier" -> convert(child, g)
                isModule -> listOf(node(JavaSyntaxElementType.MODULE_REFERENCE, flatName(child)))
                isStatic && !onDemand && child.kind == "scoped_identifier" ->
                    listOf(codeReference(child, JavaSyntaxElementType.IMPORT_STATIC_REFERENCE))
                child.kind == "identifier" -> listOf(node(JavaSyntaxElementType.JAVA_CODE_REFERENCE, listOf(leaf(JavaSyntaxTokenType.IDENTIFIER, child))))
                else -> listOf(codeReference(child))
            }
        }
        val type = when {
            isModule -> JavaSyntaxElementType.IMPORT_MODULE_STATEMENT
            isStatic -> JavaSyntaxElementType.IMPORT_STATIC_STATEMENT
            else -> JavaSyntaxElementType.IMPORT_STATEMENT
        }
        return node(type, nodes)
    }

    private fun flatName(g: GrammarNode): List<SyntaxNode> =
        if (g.children.isEmpty()) listOf(leaf(JavaSyntaxTokenType.IDENTIFIER, g))
        else g.children.flatMap { if (it.named) flatName(it) else listOf(leaf(JavaSyntaxTokenType.token(it.kind), it)) }

    /** The file's imports, with the comments between them, as one IMPORT_LIST. */
    private fun importList(nodes: List<SyntaxNode>): List<SyntaxNode> {
        val first = nodes.indexOfFirst { it.type in imports }
        // With no import the nodes come back unchanged, so the file has no IMPORT_LIST. IntelliJ's
        // Java parser gives every Java file an IMPORT_LIST, which is empty when there are no
        // imports.
        if (first < 0) return nodes
        val last = nodes.indexOfLast { it.type in imports }
        return nodes.subList(0, first) + node(JavaSyntaxElementType.IMPORT_LIST, nodes.subList(first, last + 1)) + nodes.subList(last + 1, nodes.size)
    }

    /** A block used as a statement is BLOCK_STATEMENT(CODE_BLOCK), one in a class an initializer. */
    private fun block(g: GrammarNode, parent: GrammarNode): List<SyntaxNode> {
        val block = children(g, JavaSyntaxElementType.CODE_BLOCK)
        return when (parent.kind) {
            in statementParents -> listOf(node(JavaSyntaxElementType.BLOCK_STATEMENT, block))
            "class_body", "enum_body_declarations" -> listOf(node(of("CLASS_INITIALIZER"), block))
            else -> block
        }
    }

    /** The loop variable of `for (T x : xs)` as a PARAMETER; a record pattern makes a FOREACH_PATTERN_STATEMENT. */
    private fun forEach(g: GrammarNode): SyntaxNode {
        val open = g.children.indexOfFirst { !it.named && it.kind == "(" }
        val colon = g.children.indexOfFirst { !it.named && it.kind == ":" }
        if (open < 0 || colon < open) return children(g, JavaSyntaxElementType.FOREACH_STATEMENT).single()
        val variable = g.children.subList(open + 1, colon)
        val pattern = variable.any { it.kind == "record_pattern" }
        val parameter = variable.flatMap { convert(it, g) }
        val nodes = g.children.subList(0, open + 1).flatMap { convert(it, g) } +
            (if (pattern) parameter else listOf(node(JavaSyntaxElementType.PARAMETER, parameter))) +
            g.children.subList(colon, g.children.size).flatMap { convert(it, g) }
        val type = if (pattern) JavaSyntaxElementType.FOREACH_PATTERN_STATEMENT else JavaSyntaxElementType.FOREACH_STATEMENT
        return node(type, bindDocs(nodes))
    }

    /** `case x:` as a SWITCH_LABEL_STATEMENT, followed by its statements as siblings. */
    private fun switchGroup(g: GrammarNode): List<SyntaxNode> {
        val result = ArrayList<SyntaxNode>()
        var label: List<SyntaxNode>? = null
        for (child in g.children) {
            when {
                child.kind == "switch_label" -> label = convert(child, g)
                label != null && !child.named && child.kind == ":" -> {
                    result += node(JavaSyntaxElementType.SWITCH_LABEL_STATEMENT, label + convert(child, g))
                    label = null
                }
                else -> result += convert(child, g)
            }
        }
        if (label != null) result += node(JavaSyntaxElementType.SWITCH_LABEL_STATEMENT, label)
        return result
    }

    /** METHOD_CALL_EXPRESSION(REFERENCE_EXPRESSION(qualifier . name), EXPRESSION_LIST). */
    private fun call(g: GrammarNode): SyntaxNode {
        val arguments = g.children.indexOfFirst { it.kind == "argument_list" }.takeIf { it >= 0 } ?: g.children.size
        val reference = g.children.subList(0, arguments).flatMap { convert(it, g) }
        val rest = g.children.subList(arguments, g.children.size).flatMap { convert(it, g) }
        // The references built here hold no REFERENCE_PARAMETER_LIST unless type arguments are
        // written. IntelliJ's Java parser puts an empty one into every REFERENCE_EXPRESSION and
        // JAVA_CODE_REFERENCE, so `foo()` gives REFERENCE_EXPRESSION(IDENTIFIER) here, but
        // REFERENCE_EXPRESSION(REFERENCE_PARAMETER_LIST, IDENTIFIER) there.
        return node(JavaSyntaxElementType.METHOD_CALL_EXPRESSION, listOf(node(JavaSyntaxElementType.REFERENCE_EXPRESSION, reference)) + rest)
    }

    /** NEW_EXPRESSION, with `Type(args) { ... }` as an ANONYMOUS_CLASS. */
    private fun newExpression(g: GrammarNode): SyntaxNode {
        val body = g.children.indexOfFirst { it.kind == "class_body" }
        if (body < 0) return children(g, of("NEW_EXPRESSION")).single()
        val typeStart = g.children.indexOfFirst { it.kind == "new" && !it.named } + 1
        val head = g.children.subList(0, typeStart).flatMap { convert(it, g) }
        val anonymous = g.children.subList(typeStart, g.children.size).flatMap { convert(it, g) }
        return node(of("NEW_EXPRESSION"), head + node(JavaSyntaxElementType.ANONYMOUS_CLASS, bindDocs(anonymous)))
    }

    private fun typeChildren(g: GrammarNode): List<SyntaxNode> =
        if (g.children.isEmpty()) listOf(leaf(JavaSyntaxTokenType.token(text.substring(g.start, g.end)), g))
        else if (g.kind == "generic_type") listOf(node(JavaSyntaxElementType.JAVA_CODE_REFERENCE, children(g).flatMap { if (it.type == JavaSyntaxElementType.JAVA_CODE_REFERENCE) childrenOf(it) else listOf(it) }))
        else children(g)

    /** Puts each doc comment into the declaration right after it. */
    private fun bindDocs(nodes: List<SyntaxNode>): List<SyntaxNode> {
        if (nodes.none { it.type == JavaDocSyntaxElementType.DOC_COMMENT }) return nodes
        val result = ArrayList<SyntaxNode>()
        for (node in nodes) {
            val last = result.lastOrNull()
            if (node.type in declarations && last?.type == JavaDocSyntaxElementType.DOC_COMMENT &&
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
        val imports = setOf(
            JavaSyntaxElementType.IMPORT_STATEMENT, JavaSyntaxElementType.IMPORT_STATIC_STATEMENT, JavaSyntaxElementType.IMPORT_MODULE_STATEMENT,
        )

        val declarations = setOf(
            JavaSyntaxElementType.CLASS, JavaSyntaxElementType.METHOD, JavaSyntaxElementType.FIELD, of("ENUM_CONSTANT"), of("CLASS_INITIALIZER"),
        )

        /** Grammar nodes whose identifier is the name they declare. */
        val namingParents = setOf(
            "variable_declarator", "formal_parameter", "catch_formal_parameter", "enum_constant", "inferred_parameters",
            "labeled_statement", "type_parameter", "spread_parameter", "receiver_parameter",
        )

        /** Grammar nodes in which a type is written as a bare reference. */
        val referenceParents = setOf(
            "superclass", "type_list", "extends_interfaces", "throws", "catch_type", "object_creation_expression",
            "marker_annotation", "annotation", "permits", "class_literal", "type_arguments", "type_bound",
        )

        val typeKinds = setOf("generic_type", "array_type", "type_arguments", "wildcard")

        val statementParents = setOf(
            "block", "constructor_body", "if_statement", "for_statement", "enhanced_for_statement", "while_statement",
            "do_statement", "labeled_statement", "switch_rule", "switch_block_statement_group", "program",
        )

        val conditionParents = setOf("if_statement", "while_statement", "do_statement", "switch_expression", "synchronized_statement")

        val nodeNames = mapOf(
            "expression_statement" to "EXPRESSION_STATEMENT", "return_statement" to "RETURN_STATEMENT",
            "break_statement" to "BREAK_STATEMENT", "continue_statement" to "CONTINUE_STATEMENT",
            "throw_statement" to "THROW_STATEMENT", "yield_statement" to "YIELD_STATEMENT",
            "assert_statement" to "ASSERT_STATEMENT", "labeled_statement" to "LABELED_STATEMENT",
            "explicit_constructor_invocation" to "EXPRESSION_STATEMENT", "binary_expression" to "BINARY_EXPRESSION",
            "unary_expression" to "PREFIX_EXPRESSION", "assignment_expression" to "ASSIGNMENT_EXPRESSION",
            "ternary_expression" to "CONDITIONAL_EXPRESSION", "cast_expression" to "TYPE_CAST_EXPRESSION",
            "instanceof_expression" to "INSTANCE_OF_EXPRESSION", "array_access" to "ARRAY_ACCESS_EXPRESSION",
            "array_creation_expression" to "NEW_EXPRESSION", "array_initializer" to "ARRAY_INITIALIZER_EXPRESSION",
            "method_reference" to "METHOD_REF_EXPRESSION", "class_literal" to "CLASS_OBJECT_ACCESS_EXPRESSION",
            "decimal_integer_literal" to "LITERAL_EXPRESSION", "hex_integer_literal" to "LITERAL_EXPRESSION",
            "octal_integer_literal" to "LITERAL_EXPRESSION", "binary_integer_literal" to "LITERAL_EXPRESSION",
            "decimal_floating_point_literal" to "LITERAL_EXPRESSION", "hex_floating_point_literal" to "LITERAL_EXPRESSION",
            "character_literal" to "LITERAL_EXPRESSION", "type_parameters" to "TYPE_PARAMETER_LIST",
            "type_arguments" to "REFERENCE_PARAMETER_LIST", "element_value_pair" to "NAME_VALUE_PAIR",
        )
    }
}
