package ai.grazie.code.features.python.codeblock

import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.model.CodeBlock
import ai.grazie.code.insight.model.CodeBlockType
import ai.grazie.code.insight.model.CodeElement
import ai.grazie.code.insight.psi.codeblock.PsiCodeBlockProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.python.syntax.element.PyElementTypes
import fleet.com.jetbrains.python.syntax.element.PyTokenTypes

internal class PsiPythonCodeBlockProvider<Path>(
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : PsiCodeBlockProvider<Path>(
    documentProvider = documentProvider,
    syntaxNodeProvider = syntaxNodeProvider,
    language = Language.Python,
) {
    /**
     * Node classification uses type sets built once in the companion object, so no sets are
     * allocated for each call.
     */
    override fun isIgnoredNode(node: SyntaxNode): Boolean = node.elementTypeIn(ignoredTypes)

    override fun isMatchedNode(node: SyntaxNode): Boolean = node.elementTypeIn(matchedTypes)

    /**
     * A null result means the node gives no block; for declarations this happens when the
     * declaration text cannot be built.
     */
    override fun extractCodeBlock(node: SyntaxNode): CodeBlock? = when (node.type) {
        PyElementTypes.CLASS_DECLARATION ->
            getDeclaration(node)?.let { declaration ->
                CodeBlock(
                    type = CodeBlockType.CLASS,
                    identifier = getIdentifier(node),
                    declaration = declaration,
                    delimiter = "",
                    body = getBody(node),
                    documentation = getDocString(node),
                )
            }

        PyElementTypes.FUNCTION_DECLARATION ->
            getDeclaration(node)?.let { declaration ->
                CodeBlock(
                    type = CodeBlockType.FUNCTION,
                    identifier = getIdentifier(node),
                    declaration = declaration,
                    delimiter = "",
                    body = getBody(node),
                    documentation = getDocString(node),
                )
            }

        else if isAssignmentExpression(node) -> {
            // For an assignment, a block is produced only when a direct child is a lambda. The
            // identifier is read from the assignment target; the declaration, body and docstring
            // are read from that lambda node.
            val lambdaExpression = node.children().firstOrNull { it.type == PyElementTypes.LAMBDA_EXPRESSION } ?: return null
            getDeclaration(lambdaExpression)?.let({ declaration ->
                CodeBlock(
                    type = CodeBlockType.FUNCTION,
                    identifier = node.children().firstOrNull { it.type == PyElementTypes.TARGET_EXPRESSION }?.let { getIdentifier(it) },
                    declaration = declaration,
                    delimiter = "",
                    body = getBody(lambdaExpression),
                    documentation = getDocString(lambdaExpression)
                )
            })
        }

        else -> null
    }

    override fun collectChildCodeBlockNodes(node: SyntaxNode): Sequence<SyntaxNode> {
        // For Python, the body of a class is not defined by the PY.CLASS_DECLARATION node itself, but by the
        // STATEMENT_LIST child node. We need to consider the body, otherwise, we would only find nested child nodes.
        val actualNode = if (node.type == PyElementTypes.CLASS_DECLARATION) {
            // If a class has no STATEMENT_LIST child, the class node itself is passed to the base
            // collection.
            node.findFirstChild { it.type == PyElementTypes.STATEMENT_LIST } ?: node
        } else {
            node
        }
        return super.collectChildCodeBlockNodes(actualNode)
    }

    private fun getDeclaration(node: SyntaxNode): CodeElement? =
        node.children()
            .takeWhileInclusive { it.type != PyTokenTypes.COLON }
            .toCodeElement()
            ?.fixMissingIndentationAtFirstLine()

    /**
     * Returns a [Sequence] which is continued as long as [predicate] is true, but also includes the first element
     * that does not satisfy [predicate].
     *
     * When a sequence is evaluated lazily, only the first terminating element is evaluated.
     *
     * Similar to [Sequence.takeWhile] and [kotlin.collections.takeWhile], but [predicate] returning false also
     * causes that element to be part of the resulting [Sequence].
     */
    private fun <T> Sequence<T>.takeWhileInclusive(predicate: (T) -> Boolean): Sequence<T> =
        sequence { for (item in this@takeWhileInclusive) { yield(item); if (!predicate(item)) break; } }

    private fun getDocString(node: SyntaxNode): CodeElement? {
        // Only the first STATEMENT_LIST, EXPRESSION_STATEMENT and STRING_LITERAL_EXPRESSION are
        // searched, so a docstring is found only in that nested shape. Any missing level yields
        // null.
        val firstStatement = node.findFirstChild { it.type == PyElementTypes.STATEMENT_LIST } ?: return null
        val expressionStatement = firstStatement.findFirstChild { it.type == PyElementTypes.EXPRESSION_STATEMENT } ?: return null
        val stringLiteral = expressionStatement.findFirstChild { it.type == PyElementTypes.STRING_LITERAL_EXPRESSION } ?: return null
        return stringLiteral.firstChildToCodeElement(PyTokenTypes.DOCSTRING)
            ?.fixMissingIndentationAtFirstLine()
    }

    private fun isAssignmentExpression(node: SyntaxNode): Boolean =
        (node.type == PyElementTypes.ASSIGNMENT_STATEMENT) || (node.type == PyElementTypes.ASSIGNMENT_EXPRESSION)

    /**
     * Fixes incorrect indentation at the first line of a multiline declaration.
     *
     * The first line gets the smallest indentation found among the following non-blank lines.
     */
    private fun CodeElement.fixMissingIndentationAtFirstLine(): CodeElement {
        // Lines after the first keep their own indentation; the first line is re-indented to the
        // smallest indentation among the later non-blank lines. For "def f(a,\n        b):" the
        // first line gets eight spaces. A single-line text has no later lines, so its leading
        // whitespace is removed.
        val minIndentation = text.lines().drop(1).filter { it.isNotBlank() }.minOfOrNull {
            val indexOfFirstChar = it.indexOfFirst { char -> !char.isWhitespace() }
            if (indexOfFirstChar >= 0) indexOfFirstChar else 0
        } ?: 0
        val firstLineIndentation = " ".repeat(minIndentation)
        val newText = text.lines().mapIndexed { index, line ->
            if (index == 0)
                firstLineIndentation + line.trimStart()
            else
                line
        }.joinToString("\n")
        return CodeElement(newText, offset)
    }

    private fun getBody(node: SyntaxNode): CodeElement? =
        node.children().dropWhile {
            // Everything after the first COLON becomes the body. If there is no colon, dropWhile
            // consumes every child and the body comes from an empty sequence.
            it.type != PyTokenTypes.COLON
        }.drop(1).toCodeElement()

    private fun getIdentifier(node: SyntaxNode): CodeElement? =
        node.getIdentifier(PyTokenTypes.IDENTIFIER)

    companion object {
        private val assignmentNodeTypes: SyntaxElementTypeSet = syntaxElementTypeSetOf(
            PyElementTypes.ASSIGNMENT_EXPRESSION,
            PyElementTypes.ASSIGNMENT_STATEMENT,
        )
        // Both import forms are ignored, so neither plain nor from-imports are treated as code
        // blocks.
        private val ignoredTypes: SyntaxElementTypeSet = syntaxElementTypeSetOf(
            PyElementTypes.IMPORT_STATEMENT, PyElementTypes.FROM_IMPORT_STATEMENT
        )
        // Assignment types are matched so that lambdas bound to names reach extractCodeBlock. When
        // an assignment yields null, a LAMBDA_EXPRESSION node is still matched by its own type.
        private val matchedTypes: SyntaxElementTypeSet = syntaxElementTypeSetOf(
            PyElementTypes.CLASS_DECLARATION, PyElementTypes.FUNCTION_DECLARATION, PyElementTypes.LAMBDA_EXPRESSION
        ).plus(assignmentNodeTypes)
    }
}
