// Part of the stand-in for fleet.com.jetbrains.python.syntax: builds Python syntax trees from tree-sitter-python's parse.
package fleet.com.jetbrains.python.syntax

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.element.SyntaxTokenTypes
import com.intellij.platform.syntax.tree.SyntaxNode
import com.intellij.platform.syntax.treesitter.TreeSitterSource
import com.intellij.platform.syntax.treesitter.composeNode
import com.intellij.platform.syntax.treesitter.splitLeaves
import fleet.com.jetbrains.python.syntax.element.PyElementTypes
import fleet.com.jetbrains.python.syntax.element.PyTokenTypes
import org.treesitter.TSNode
import org.treesitter.TreeSitterPython

/**
 * Builds the tree of a Python text: the FILE root holds the statements; a class or function holds its
 * decorators (DECORATOR_LIST), keyword, IDENTIFIER, ARGUMENT_LIST or PARAMETER_LIST, ANNOTATION,
 * COLON, the STATEMENT_BREAK ending the header line and the body STATEMENT_LIST. Names read are
 * REFERENCE_EXPRESSIONs (qualified ones nest: `a.b` is REFERENCE_EXPRESSION(REFERENCE_EXPRESSION(a) DOT
 * IDENTIFIER)), names bound are TARGET_EXPRESSIONs, declared names bare IDENTIFIERs. Every char of the
 * text lies in a leaf; whitespace leaves are SPACE, TAB, FORMFEED or LINE_BREAK, and the line break
 * that ends a logical line is a STATEMENT_BREAK.
 */
internal class PythonTrees private constructor(private val text: CharSequence) {
    private val source = TreeSitterSource(text, TreeSitterPython())
    private val docstrings = HashSet<Int>()

    private enum class Role { EXPRESSION, TARGET, NAME }

    private fun file(): SyntaxNode {
        markDocstring(source.root)
        return container(PyElementTypes.FILE, 0, text.length, source.children(source.root).flatMap { convert(it) })
    }

    private fun convert(n: TSNode, role: Role = Role.EXPRESSION): List<SyntaxNode> {
        if (!n.isNamed && n.childCount == 0) return listOf(token(n))
        return when (n.type) {
            "identifier" -> listOf(name(n, role))
            "comment" -> listOf(leaf(PyTokenTypes.END_OF_LINE_COMMENT, n))
            "line_continuation" -> splitLeaves(text, source.start(n), source.end(n), ::tokenType)
            "integer", "float" -> listOf(wrap(PyElementTypes.NUMERIC_LITERAL_EXPRESSION,
                leaf(if (n.type == "integer") PyTokenTypes.INTEGER_LITERAL else PyTokenTypes.FLOAT_LITERAL, n)))
            "string" -> listOf(wrap(PyElementTypes.STRING_LITERAL_EXPRESSION, stringLeaf(n)))
            "concatenated_string" -> listOf(node(PyElementTypes.STRING_LITERAL_EXPRESSION, n, source.children(n).map {
                if (it.type == "string") stringLeaf(it) else convert(it).single()
            }))
            "block" -> listOf(container(PyElementTypes.STATEMENT_LIST, source.start(n), source.end(n), source.children(n).flatMap { convert(it) }))
            "class_definition" -> listOf(definition(PyElementTypes.CLASS_DECLARATION, n, null))
            "function_definition" -> listOf(definition(PyElementTypes.FUNCTION_DECLARATION, n, null))
            "decorated_definition" -> listOf(decorated(n))
            "import_statement" -> listOf(node(PyElementTypes.IMPORT_STATEMENT, n, source.children(n).flatMap { importElement(it) }))
            "import_from_statement", "future_import_statement" -> listOf(fromImport(n))
            "expression_statement" -> listOf(expressionStatement(n))
            "named_expression" -> listOf(node(PyElementTypes.ASSIGNMENT_EXPRESSION, n, fieldsMap(n) { field, child ->
                convert(child, if (field == "name") Role.TARGET else Role.EXPRESSION)
            }))
            "attribute" -> listOf(node(if (role == Role.TARGET) PyElementTypes.TARGET_EXPRESSION else PyElementTypes.REFERENCE_EXPRESSION, n,
                fieldsMap(n) { field, child -> convert(child, if (field == "attribute") Role.NAME else Role.EXPRESSION) }))
            "call" -> listOf(node(PyElementTypes.CALL_EXPRESSION, n, fieldsMap(n) { field, child ->
                if (field == "arguments" && child.type != "argument_list") listOf(wrap(PyElementTypes.ARGUMENT_LIST, convert(child).single()))
                else convert(child)
            }))
            "argument_list" -> listOf(node(PyElementTypes.ARGUMENT_LIST, n, source.children(n).flatMap { convert(it) }))
            "keyword_argument" -> listOf(node(PyElementTypes.KEYWORD_ARGUMENT_EXPRESSION, n, fieldsMap(n) { field, child ->
                convert(child, if (field == "name") Role.NAME else Role.EXPRESSION)
            }))
            "binary_operator", "boolean_operator", "comparison_operator" -> listOf(generic(PyElementTypes.BINARY_EXPRESSION, n))
            "subscript" -> listOf(generic(PyElementTypes.SUBSCRIPTION_EXPRESSION, n))
            "lambda" -> listOf(node(PyElementTypes.LAMBDA_EXPRESSION, n, source.children(n).flatMap {
                if (it.type == "lambda_parameters") listOf(parameters(it)) else convert(it)
            }))
            "parameters", "lambda_parameters" -> listOf(parameters(n))
            "type", "as_pattern_target" -> source.children(n).flatMap { convert(it, role) }
            "expression_list", "pattern_list", "tuple_pattern", "tuple" ->
                listOf(node(PyElementTypes.TUPLE_EXPRESSION, n, source.children(n).flatMap { convert(it, role) }))
            "parenthesized_expression", "list_pattern", "list_splat_pattern", "list_splat" ->
                listOf(node(PyElementTypes.forKind(n.type), n, source.children(n).flatMap { convert(it, role) }))
            "as_pattern" -> listOf(node(PyElementTypes.forKind(n.type), n, fieldsMap(n) { field, child ->
                convert(child, if (field == "alias") Role.TARGET else Role.EXPRESSION)
            }))
            "for_statement", "for_in_clause", "except_clause" -> {
                // An except clause becomes Py:EXCEPT_CLAUSE, and a for loop becomes
                // Py:FOR_STATEMENT with its header and body directly inside. The Python parser of
                // the IntelliJ platform instead gives EXCEPT_PART and wraps a loop's parts in
                // FOR_PART and ELSE_PART.
                val type = PyElementTypes.forKind(n.type)
                val children = fieldsMap(n) { field, child -> convert(child, if (field == "left" || field == "alias") Role.TARGET else Role.EXPRESSION) }
                listOf(if (n.type == "for_in_clause") node(type, n, children) else container(type, source.start(n), source.end(n), children))
            }
            "ERROR" -> listOf(composeNode(SyntaxTokenTypes.ERROR_ELEMENT, source.start(n), source.end(n), text,
                source.children(n).flatMap { convert(it) }, ::whitespace, "Syntax error"))
            else -> when {
                n.childCount == 0 -> splitLeaves(text, source.start(n), source.end(n), ::tokenType)
                // Clauses keep their grammar names here: elif and else become Py:ELIF_CLAUSE and
                // Py:ELSE_CLAUSE, and the first part of an if, while or try statement gets no node
                // of its own. The IntelliJ Python parser instead puts each part in IF_PART_IF,
                // IF_PART_ELIF, ELSE_PART, WHILE_PART, TRY_PART or FINALLY_PART.
                n.type in compoundStatements ->
                    listOf(container(PyElementTypes.forKind(n.type), source.start(n), source.end(n), source.children(n).flatMap { convert(it) }))
                else -> listOf(generic(PyElementTypes.forKind(n.type), n))
            }
        }
    }

    /** A class or function, with the DECORATOR_LIST of its decorated definition in front. */
    private fun definition(type: SyntaxElementType, n: TSNode, decorators: SyntaxNode?): SyntaxNode {
        source.children(n).firstOrNull { it.type == "block" }?.let(::markDocstring)
        val children = annotated(n) { field, child ->
            when (field) {
                "name" -> listOf(name(child, Role.NAME))
                "parameters" -> listOf(parameters(child))
                else -> convert(child)
            }
        }
        return container(type, decorators?.startOffset ?: source.start(n), source.end(n), listOfNotNull(decorators) + children)
    }

    private fun decorated(n: TSNode): SyntaxNode {
        val parts = source.children(n)
        val definition = parts.last { it.type == "class_definition" || it.type == "function_definition" }
        val decorators = parts.takeWhile { it.type != definition.type }
        // Each decorator inside the list becomes a Py:DECORATOR node made by forKind, whereas the
        // IntelliJ Python parser gives DECORATOR_CALL nodes.
        val list = composeNode(PyElementTypes.DECORATOR_LIST, source.start(n), source.end(decorators.last { it.type == "decorator" }), text,
            decorators.flatMap { convert(it) }, ::whitespace)
        val type = if (definition.type == "class_definition") PyElementTypes.CLASS_DECLARATION else PyElementTypes.FUNCTION_DECLARATION
        return definition(type, definition, list)
    }

    private fun parameters(n: TSNode): SyntaxNode = node(PyElementTypes.PARAMETER_LIST, n, source.children(n).flatMap { parameter(it) })

    private fun parameter(n: TSNode): List<SyntaxNode> = when (n.type) {
        "identifier" -> listOf(wrap(PyElementTypes.NAMED_PARAMETER, name(n, Role.NAME)))
        "keyword_separator" -> listOf(node(PyElementTypes.SINGLE_STAR_PARAMETER, n, source.children(n).map(::token)))
        "positional_separator" -> listOf(node(PyElementTypes.SLASH_PARAMETER, n, source.children(n).map(::token)))
        "list_splat_pattern", "dictionary_splat_pattern", "typed_parameter", "default_parameter", "typed_default_parameter" ->
            listOf(node(PyElementTypes.NAMED_PARAMETER, n, parameterParts(n)))
        else -> convert(n)
    }

    private fun parameterParts(n: TSNode): List<SyntaxNode> = annotated(n) { field, child ->
        when {
            field == "value" -> convert(child)
            child.type == "identifier" -> listOf(name(child, Role.NAME))
            child.type == "list_splat_pattern" || child.type == "dictionary_splat_pattern" -> parameterParts(child)
            else -> convert(child)
        }
    }

    /** The children of [n] through [map], a `:` or `->` token and the type after it joined into an ANNOTATION. */
    private fun annotated(n: TSNode, map: (String?, TSNode) -> List<SyntaxNode>): List<SyntaxNode> {
        val fields = source.fields(n)
        val result = ArrayList<SyntaxNode>()
        var i = 0
        while (i < fields.size) {
            val (field, child) = fields[i]
            val next = fields.getOrNull(i + 1)
            if (!child.isNamed && next != null && (next.first == "type" || next.first == "return_type")) {
                result += composeNode(PyElementTypes.ANNOTATION, source.start(child), source.end(next.second), text,
                    listOf(token(child)) + convert(next.second), ::whitespace)
                i += 2
            } else {
                result += map(field, child)
                i++
            }
        }
        return result
    }

    private fun importElement(n: TSNode): List<SyntaxNode> = when (n.type) {
        "dotted_name" -> listOf(wrap(PyElementTypes.IMPORT_ELEMENT, dotted(n)))
        "aliased_import" -> listOf(node(PyElementTypes.IMPORT_ELEMENT, n, fieldsMap(n) { field, child ->
            when (field) {
                "name" -> listOf(dotted(child))
                "alias" -> listOf(name(child, Role.TARGET))
                else -> convert(child)
            }
        }))
        else -> convert(n)
    }

    private fun fromImport(n: TSNode): SyntaxNode {
        var imported = false
        val children = source.children(n).flatMap { child ->
            when {
                child.type == "import" && !child.isNamed -> listOf(token(child)).also { imported = true }
                imported && child.type == "wildcard_import" -> listOf(node(PyElementTypes.STAR_IMPORT_ELEMENT, child, source.children(child).map(::token)))
                imported -> importElement(child)
                child.type == "__future__" -> listOf(wrap(PyElementTypes.REFERENCE_EXPRESSION, leaf(PyTokenTypes.IDENTIFIER, child)))
                child.type == "dotted_name" -> listOf(dotted(child))
                child.type == "relative_import" -> source.children(child).flatMap {
                    if (it.type == "import_prefix") splitLeaves(text, source.start(it), source.end(it), ::tokenType).flatMap(::dots)
                    else listOf(dotted(it))
                }
                else -> convert(child)
            }
        }
        return node(PyElementTypes.FROM_IMPORT_STATEMENT, n, children)
    }

    /** A run of dots as one DOT leaf each. */
    private fun dots(leaf: SyntaxNode): List<SyntaxNode> =
        if (leaf.text.all { it == '.' }) (leaf.startOffset until leaf.endOffset).map { SyntaxNode(PyTokenTypes.DOT, it, it + 1, text) }
        else listOf(leaf)

    /** `a.b.c` as nested REFERENCE_EXPRESSIONs, each ending with its IDENTIFIER. */
    private fun dotted(n: TSNode): SyntaxNode {
        var result: SyntaxNode? = null
        val pending = ArrayList<SyntaxNode>()
        for (child in source.children(n)) {
            if (child.type == "identifier") {
                val parts = listOfNotNull(result) + pending + leaf(PyTokenTypes.IDENTIFIER, child)
                result = composeNode(PyElementTypes.REFERENCE_EXPRESSION, parts.first().startOffset, parts.last().endOffset, text, parts, ::whitespace)
                pending.clear()
            } else {
                pending += convert(child)
            }
        }
        return result ?: node(PyElementTypes.REFERENCE_EXPRESSION, n, pending)
    }

    private fun expressionStatement(n: TSNode): SyntaxNode {
        val content = source.children(n).filter { it.type != "comment" }
        if (content.size == 1 && content[0].type == "assignment") {
            val parts = source.children(n).flatMap { if (it.type == "assignment") assignment(it) else convert(it) }
            val type = if (parts.any { it.type == PyTokenTypes.EQ }) PyElementTypes.ASSIGNMENT_STATEMENT else PyElementTypes.TYPE_DECLARATION_STATEMENT
            return node(type, n, parts)
        }
        if (content.size == 1 && content[0].type == "augmented_assignment") {
            return node(PyElementTypes.forKind("aug_assignment_statement"), n, source.children(n).flatMap { child ->
                if (child.type == "augmented_assignment") source.children(child).flatMap { convert(it) } else convert(child)
            })
        }
        return node(PyElementTypes.EXPRESSION_STATEMENT, n, source.children(n).flatMap { convert(it) })
    }

    /** The parts of `a = b = value` or `a: T = value` in a row: targets, EQs, ANNOTATION, value. */
    private fun assignment(n: TSNode): List<SyntaxNode> = annotated(n) { field, child ->
        when {
            field == "left" -> convert(child, Role.TARGET)
            field == "right" && child.type == "assignment" -> assignment(child)
            else -> convert(child)
        }
    }

    private fun markDocstring(body: TSNode) {
        val first = source.children(body).firstOrNull { it.type != "comment" } ?: return
        if (first.type != "expression_statement" || first.namedChildCount != 1) return
        val string = first.getNamedChild(0)
        if (string.type == "string") docstrings += string.startByte
    }

    private fun stringLeaf(n: TSNode): SyntaxNode {
        val quotes = source.text(n).trimStart { it.isLetter() }
        val type = when {
            n.startByte in docstrings -> PyTokenTypes.DOCSTRING
            quotes.startsWith("\"\"\"") || quotes.startsWith("'''") -> PyTokenTypes.TRIPLE_QUOTED_STRING
            else -> PyTokenTypes.SINGLE_QUOTED_STRING
        }
        return leaf(type, n)
    }

    private fun name(n: TSNode, role: Role): SyntaxNode {
        val identifier = leaf(PyTokenTypes.IDENTIFIER, n)
        return when (role) {
            Role.NAME -> identifier
            Role.TARGET -> wrap(PyElementTypes.TARGET_EXPRESSION, identifier)
            Role.EXPRESSION -> wrap(PyElementTypes.REFERENCE_EXPRESSION, identifier)
        }
    }

    private fun fieldsMap(n: TSNode, map: (String?, TSNode) -> List<SyntaxNode>): List<SyntaxNode> =
        source.fields(n).flatMap { (field, child) -> map(field, child) }

    private fun generic(type: SyntaxElementType, n: TSNode): SyntaxNode = node(type, n, source.children(n).flatMap { convert(it) })

    private fun token(n: TSNode): SyntaxNode = leaf(tokenType(source.text(n)), n)

    private fun tokenType(text: CharSequence): SyntaxElementType = if (text.isBlank()) whitespaceType(text) else PyTokenTypes.forText(text)

    private fun leaf(type: SyntaxElementType, n: TSNode): SyntaxNode = SyntaxNode(type, source.start(n), source.end(n), text)

    private fun wrap(type: SyntaxElementType, child: SyntaxNode): SyntaxNode =
        SyntaxNode(type, child.startOffset, child.endOffset, text, listOf(child))

    private fun node(type: SyntaxElementType, n: TSNode, children: List<SyntaxNode>): SyntaxNode =
        composeNode(type, source.start(n), source.end(n), text, children, ::whitespace)

    private fun whitespace(start: Int, end: Int): List<SyntaxNode> = splitLeaves(text, start, end, ::tokenType)

    private fun whitespaceType(run: CharSequence): SyntaxElementType = when {
        run.any { it == '\n' || it == '\r' } -> PyTokenTypes.LINE_BREAK
        run.all { it == '\t' } -> PyTokenTypes.TAB
        run.all { it == '\u000c' } -> PyTokenTypes.FORMFEED
        else -> PyTokenTypes.SPACE
    }

    /**
     * A node holding statements (or a compound statement's parts): the first line break after a
     * part other than a comment or the decorators ends its logical line and becomes a STATEMENT_BREAK.
     */
    private fun container(type: SyntaxElementType, start: Int, end: Int, children: List<SyntaxNode>): SyntaxNode {
        var pending = false
        var prevEnd = start
        val parts = ArrayList<SyntaxNode>()
        fun gap(from: Int, to: Int) {
            var at = from
            if (pending) {
                val lineBreak = (from until to).firstOrNull { text[it] == '\n' }
                if (lineBreak != null) {
                    parts += whitespace(at, lineBreak)
                    // No INDENT or DEDENT tokens are made here, unlike the IntelliJ Python lexer,
                    // which emits them where indentation changes.
                    parts += SyntaxNode(PyTokenTypes.STATEMENT_BREAK, lineBreak, lineBreak + 1, text)
                    at = lineBreak + 1
                    pending = false
                }
            }
            parts += whitespace(at, to)
        }
        for (child in children) {
            if (child.endOffset <= child.startOffset || child.startOffset < prevEnd) continue
            gap(prevEnd, child.startOffset)
            parts += child
            prevEnd = child.endOffset
            if (child.type != PyTokenTypes.END_OF_LINE_COMMENT && child.type != PyElementTypes.DECORATOR_LIST) pending = true
        }
        gap(prevEnd, end)
        return SyntaxNode(type, start, end, text, parts)
    }

    companion object {
        private val compoundStatements = setOf(
            "if_statement", "elif_clause", "else_clause", "while_statement", "try_statement", "except_group_clause",
            "finally_clause", "with_statement", "match_statement", "case_clause",
        )

        /** The tree of [text], whose root spans the whole text. */
        fun parse(text: CharSequence): SyntaxNode = PythonTrees(text).file()
    }
}
