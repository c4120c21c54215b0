/*
 * Adapts the generic offset-based reference provider to Python. It passes the Python language and
 * a Python code-block provider built from the same document and syntax-node providers. Its two
 * checks say which syntax nodes are references and which are identifiers.
 */
package ai.grazie.code.features.python

import ai.grazie.code.features.python.codeblock.PsiPythonCodeBlockProvider
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiReferenceByOffsetProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.python.syntax.element.PyElementTypes
import fleet.com.jetbrains.python.syntax.element.PyTokenTypes

class PythonReferenceByOffsetProvider<Path>(
  languageProvider: LanguageProvider<Path>,
  documentProvider: DocumentProvider<Path, *>,
  syntaxNodeProvider: SyntaxNodeProvider<Path>
) : PsiReferenceByOffsetProvider<Path>(
  languageProvider,
  documentProvider,
  Language.python,
  syntaxNodeProvider,
  PsiPythonCodeBlockProvider(documentProvider, syntaxNodeProvider)
) {
  /**
   * A node counts as a reference only when its type is exactly a Python reference expression, so
   * calls, attributes and other expressions are rejected.
   */
  override fun isReference(node: SyntaxNode) = node.type == PyElementTypes.REFERENCE_EXPRESSION
  override fun isIdentifier(node: SyntaxNode) = node.type == PyTokenTypes.IDENTIFIER
}
