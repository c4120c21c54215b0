/*
 * Pulls the parts of a JavaScript assignment out of syntax nodes. extractAssignmentComponents
 * finds the call on the right side and, when there is one, the reference it is bound to;
 * extractImportedSymbolsFromReference then turns that reference into ImportedSymbol names. Both
 * use expectedReferenceTypes, so any non-null reference from the first passes the type check of
 * the second.
 */
package ai.grazie.code.features.javascript.completion.context.providers

import ai.grazie.code.insight.psi.getTextAsStr
import ai.grazie.code.insight.psi.elementTypeIn

import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild

internal class SymbolsExtractor {

  /**
   * Node types that can name the target of an assignment: a plain identifier, a destructuring
   * pattern or a definition expression.
   */
  val expectedReferenceTypes: TokenSet = TokenSet.create(
    JSTokenTypes.IDENTIFIER,
    JSElementTypes.DESTRUCTURING_OBJECT,
    JSElementTypes.DEFINITION_EXPRESSION
  )

  fun extractAssignmentComponents(node: SyntaxNode): AssignmentComponents? {
    val expectedAssignmentTypes = TokenSet.create(JSElementTypes.VARIABLE, JSElementTypes.DESTRUCTURING_ELEMENT, JSElementTypes.ASSIGNMENT_EXPRESSION)
    val expectedCallTypes = TokenSet.create(JSElementTypes.CALL_EXPRESSION, JSElementTypes.PREFIX_EXPRESSION, JSElementTypes.IMPORT_CALL)


    // Look for an assignment inside a variable declaration
    node.findFirstChild { it.elementTypeIn(expectedAssignmentTypes) }?.let { assignment ->
      val reference = assignment.findFirstChild { it.elementTypeIn(expectedReferenceTypes) }
      val call = assignment.findFirstChild {
        it.elementTypeIn(expectedCallTypes)
      } ?: return null

      return AssignmentComponents(reference, call)
    }

    // Look for an assignment inside an expression statement
    if (node.type == JSElementTypes.EXPRESSION_STATEMENT) {
      // A bare statement such as a call on its own gives a call with no reference.
      return AssignmentComponents(
        reference = null,
        call = node.findFirstChild { it.elementTypeIn(expectedCallTypes) } ?: return null
      )
    }

    return null
  }

  fun extractImportedSymbolsFromReference(node: SyntaxNode): List<ImportedSymbol>? {
    if (!node.elementTypeIn(expectedReferenceTypes))
      return null

    // One symbol per property. Properties that cannot be built are dropped, so an empty pattern
    // gives an empty list rather than null.
    val symbols = if (node.type == JSElementTypes.DESTRUCTURING_OBJECT) {
      node.children()
        .filter { it.elementTypeIn(JS_DESTRUCTURING_PROPERTIES) }
        .mapNotNull(::buildSymbolFromPropertyBinding)
        .toList()
    } else {
      listOf(ImportedSymbol(node.getTextAsStr()))
    }

    return symbols
  }

  private fun buildSymbolFromPropertyBinding(property: SyntaxNode): ImportedSymbol? {
    if (!property.elementTypeIn(JS_DESTRUCTURING_PROPERTIES))
      return null

    // For `{ a }` the name is a; for `{ a: b }` the name is a and the alias is b.
    val symbol = if (property.type == JSElementTypes.DESTRUCTURING_SHORTHANDED_PROPERTY) {
      val name = property.variableIdentifier()
                 ?: return null
      ImportedSymbol(name.getTextAsStr())
    } else {
      val name = property.findFirstChild(JSTokenTypes.IDENTIFIER)
                 ?: return null
      val alias = property.variableIdentifier()
                  ?: return null
      ImportedSymbol(name.getTextAsStr(), alias.getTextAsStr())
    }

    return symbol
  }

  /**
   * Returns the identifier inside the VARIABLE child, or null if either is absent.
   */
  private fun SyntaxNode.variableIdentifier(): SyntaxNode? {
    return findFirstChild(JSElementTypes.VARIABLE)?.findFirstChild(JSTokenTypes.IDENTIFIER)
  }

  companion object {
    val JS_DESTRUCTURING_PROPERTIES: TokenSet = TokenSet.create(
      JSElementTypes.DESTRUCTURING_PROPERTY,
      JSElementTypes.DESTRUCTURING_SHORTHANDED_PROPERTY,
    )
  }
}
