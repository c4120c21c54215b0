/*
 * Extracts Python code blocks from syntax trees for the shared code-block provider: classes,
 * functions and lambdas bound by assignment. The companion type sets mark imports as ignored and
 * declarations and assignments as matched. extractCodeBlock splits a matched node's children at
 * the first colon into a declaration header and a body. It takes the docstring from the body's
 * statement list. Header and docstring get their first line re-indented to match the later lines.
 * For classes, child blocks are collected from the statement list rather than the class node.
 */
package ai.grazie.code.features.python.codeblock

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.model.CodeBlock
import ai.grazie.code.insight.model.CodeBlockType
import ai.grazie.code.insight.model.CodeElement
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.codeblock.PsiCodeBlockProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider

import com.intellij.platform.syntax.syntaxElementTypeSetOf

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.python.syntax.element.PyElementTypes
import fleet.com.jetbrains.python.syntax.element.PyTokenTypes

class PsiPythonCodeBlockProvider<Path>(
  documentProvider: DocumentProvider<Path, *>,
  syntaxNodeProvider: SyntaxNodeProvider<Path>
) : PsiCodeBlockProvider<Path>(
  documentProvider,
  syntaxNodeProvider,
  Language.python
) {
  companion object {
    /**
     * Both assignment forms are matched so that a lambda bound to a name can be reported as a
     * function.
     */
    private val assignmentNodeTypes = syntaxElementTypeSetOf(
      PyElementTypes.ASSIGNMENT_EXPRESSION,
      PyElementTypes.ASSIGNMENT_STATEMENT,
    )
    private val ignoredTypes = syntaxElementTypeSetOf(
      PyElementTypes.IMPORT_STATEMENT,
      PyElementTypes.FROM_IMPORT_STATEMENT,
    )
    private val matchedTypes = syntaxElementTypeSetOf(
      PyElementTypes.CLASS_DECLARATION,
      PyElementTypes.FUNCTION_DECLARATION,
      PyElementTypes.LAMBDA_EXPRESSION,
    ) + assignmentNodeTypes
  }

  override fun isIgnoredNode(node: SyntaxNode) = node.elementTypeIn(ignoredTypes)
  override fun isMatchedNode(node: SyntaxNode) = node.elementTypeIn(matchedTypes)

  override fun extractCodeBlock(node: SyntaxNode): CodeBlock? {
    return when (node.type) {
      PyElementTypes.CLASS_DECLARATION -> {
        val declaration = getDeclaration(node) ?: return null
        CodeBlock(CodeBlockType.CLASS, getIdentifier(node), declaration, "", getBody(node), getDocString(node))
      }

      PyElementTypes.FUNCTION_DECLARATION -> {
        val declaration = getDeclaration(node) ?: return null
        CodeBlock(CodeBlockType.FUNCTION, getIdentifier(node), declaration, "", getBody(node), getDocString(node))
      }

      else -> when {
        isAssignmentExpression(node) -> {
          // Only a lambda that is a direct child of the assignment counts, so x = 1 or x =
          // f(lambda: 0) yields null.
          val lambdaNode = node.children().firstOrNull {
            it.type == PyElementTypes.LAMBDA_EXPRESSION
          } ?: return null
          val declaration = getDeclaration(lambdaNode) ?: return null
          CodeBlock(CodeBlockType.FUNCTION, getIdentifier(lambdaNode), declaration, "", getBody(lambdaNode), getDocString(lambdaNode))
        }

        else -> null
      }
    }
  }

  override fun collectChildCodeBlockNodes(node: SyntaxNode): Sequence<SyntaxNode> {
    val actualNode = when (node.type) {
      // For a class, children are collected from its statement list, falling back to the class
      // node itself when that list is absent.
      PyElementTypes.CLASS_DECLARATION -> node.findFirstChild { it.type == PyElementTypes.STATEMENT_LIST } ?: node
      else -> node
    }
    return super.collectChildCodeBlockNodes(actualNode)
  }

  private fun getDeclaration(node: SyntaxNode): CodeElement? {
    // The header is every child up to and including the first colon, e.g. def f(x):, and when
    // there is no colon all children are taken.
    return node.children().takeWhileInclusive { it.type != PyTokenTypes.COLON }
      .toCodeElement()
      ?.fixMissingIndentationAtFirstLine()
  }

  // Like takeWhile, but also yields the first element that fails the predicate.
  private fun <T> Sequence<T>.takeWhileInclusive(predicate: (T) -> Boolean): Sequence<T> {
    return sequence {
      for (item in this@takeWhileInclusive) {
        yield(item)
        if (!predicate(item)) {
          break
        }
      }
    }
  }

  private fun getDocString(node: SyntaxNode): CodeElement? {
    // Only a string literal in the first expression statement of the body's statement list is read
    // as the docstring. Otherwise the result is null.
    return node.findFirstChild { it.type == PyElementTypes.STATEMENT_LIST }
      ?.findFirstChild { it.type == PyElementTypes.EXPRESSION_STATEMENT }
      ?.findFirstChild { it.type == PyElementTypes.STRING_LITERAL_EXPRESSION }
      ?.firstChildToCodeElement(PyTokenTypes.DOCSTRING)
      ?.fixMissingIndentationAtFirstLine()
  }

  private fun isAssignmentExpression(node: SyntaxNode): Boolean {
    return node.type == PyElementTypes.ASSIGNMENT_STATEMENT || node.type == PyElementTypes.ASSIGNMENT_EXPRESSION
  }

  private fun CodeElement.fixMissingIndentationAtFirstLine(): CodeElement {
    val lines = text.lines()
    // The expected indent is the smallest leading-whitespace width among non-blank later lines, or
    // 0 if there are none. For example, with lines "def f(" and "    x):" the indent is 4, giving
    // "    def f(".
    val expectedIndent = lines.drop(1).filter { it.isNotBlank() }
      .minOfOrNull { it.indexOfFirst { c -> !c.isWhitespace() }.coerceAtLeast(0) } ?: 0
    return CodeElement(lines.mapIndexed { i, line ->
      if (i == 0) " ".repeat(expectedIndent) + line.trimStart() else line
    }.joinToString("\n"), offset)
  }

  private fun getBody(node: SyntaxNode): CodeElement? {
    // The body starts after the first colon, so a node without a colon gives an empty child
    // sequence.
    val body = node.children().dropWhile { it.type != PyTokenTypes.COLON }.drop(1)
    return body.toCodeElement()
  }

  private fun getIdentifier(node: SyntaxNode): CodeElement? {
    return getIdentifier(node, PyTokenTypes.IDENTIFIER)
  }
}
