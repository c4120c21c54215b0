/*
 * Turns the syntax node of a call's argument list into one ArgumentInfo per argument, for Java,
 * Kotlin, Python, JavaScript and TypeScript. Each branch joins the texts of the identifier tokens
 * found under an argument with spaces. It reads an argument name only for Kotlin named arguments
 * and Python keyword arguments. Any other language yields an empty list.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.getTextAsStr

import com.intellij.java.syntax.element.JavaSyntaxTokenType
import com.intellij.platform.syntax.element.SyntaxTokenTypes

import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.python.syntax.element.PyElementTypes
import fleet.com.jetbrains.python.syntax.element.PyTokenTypes
import fleet.org.jetbrains.kotlin.kmp.lexer.KtTokens
import fleet.org.jetbrains.kotlin.kmp.parser.KtNodeTypes

import kotlinx.serialization.Serializable

@Serializable
data class ArgumentInfo(
  val identifiers: String?,
  val name: String?
) {
  companion object {
    fun build(argumentList: SyntaxNode, language: Language): List<ArgumentInfo> {
      if (language == Language.Java) {
        val whitespace = setOf(
          JavaSyntaxTokenType.LPARENTH, JavaSyntaxTokenType.RPARENTH, JavaSyntaxTokenType.COMMA,
          SyntaxTokenTypes.WHITE_SPACE
        )

        // Punctuation and whitespace children are dropped, so "(a.b, 1)" yields "a b" and then
        // null.
        return argumentList.children().filter { it.type !in whitespace }.map {
          ArgumentInfo(
            it.descendants().filter { it.type == JavaSyntaxTokenType.IDENTIFIER }
              .joinToString(" ") { it.text }
              .takeIf { it.isNotEmpty() },
            null
          )
        }.toList()
      }

      if (language == Language.Kotlin) {
        // Only VALUE_ARGUMENT children are kept, so no punctuation set is needed.
        return argumentList.children().filter { it.type == KtNodeTypes.VALUE_ARGUMENT }
          .map {
            ArgumentInfo(
              identifiers = it.descendants().filter { it.type == KtTokens.IDENTIFIER }
                .joinToString(" ") { it.text }
                .takeIf { it.isNotEmpty() },
              name = it.findFirstChild { it.type == KtNodeTypes.VALUE_ARGUMENT_NAME }
                ?.findFirstChild { it.type == KtTokens.IDENTIFIER }?.getTextAsStr(),
            )
          }
          .toList()
      }

      if (language == Language.python) {
        // Comments and docstrings between arguments are filtered out too.
        val whitespace = setOf(
          PyTokenTypes.LPAR, PyTokenTypes.RPAR, PyTokenTypes.COMMA, PyTokenTypes.SPACE,
          PyTokenTypes.LINE_BREAK, PyTokenTypes.TAB, PyTokenTypes.END_OF_LINE_COMMENT, PyTokenTypes.DOCSTRING
        )

        return argumentList.children().filter { it.type !in whitespace }.map {
          ArgumentInfo(
            it.descendants().filter { it.type == PyTokenTypes.IDENTIFIER }
              .joinToString(" ") { it.text }
              .takeIf { it.isNotEmpty() },
            if (it.type == PyElementTypes.KEYWORD_ARGUMENT_EXPRESSION) {
              // For "k=v", name is the first identifier child, "k".
              it.findFirstChild { it.type == PyTokenTypes.IDENTIFIER }?.getTextAsStr()
            } else {
              null
            }
          )
        }.toList()
      }

      // Both languages use the same token types, and name is always null.
      if (language == Language.javaScript || language == Language.typeScript) {
        val whitespace = setOf(
          JSTokenTypes.LPAR, JSTokenTypes.RPAR, JSTokenTypes.COMMA,
          JSTokenTypes.WHITE_SPACE
        )

        return argumentList.children().filter { it.type !in whitespace }.map {
          ArgumentInfo(
            it.descendants().filter { it.type == JSTokenTypes.IDENTIFIER }
              .joinToString(" ") { it.text }
              .takeIf { it.isNotEmpty() },
            null
          )
        }.toList()
      }

      // Reached for any language not handled above.
      return listOf()
    }
  }
}
