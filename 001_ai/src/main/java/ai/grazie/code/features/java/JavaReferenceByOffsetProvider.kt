/*
 * Specializes the generic offset-based reference lookup for Java. The base class receives the Java
 * language, the document and syntax node sources, and a Java code-block provider built from those
 * same sources. The two overrides tell it which nodes are identifiers and which are references.
 */
package ai.grazie.code.features.java

import ai.grazie.code.features.java.codeblock.PsiJavaCodeBlockProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiReferenceByOffsetProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import com.intellij.java.syntax.element.JavaSyntaxElementType
import com.intellij.java.syntax.element.JavaSyntaxTokenType
import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import fleet.com.jetbrains.lang.syntax.SyntaxNode

public class JavaReferenceByOffsetProvider<Path>(
  languageProvider: LanguageProvider<Path>,
  documentProvider: DocumentProvider<Path, *>,
  syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : PsiReferenceByOffsetProvider<Path>(
  languageProvider,
  documentProvider,
  Language.Java,
  syntaxNodeProvider,
  PsiJavaCodeBlockProvider(
    documentProvider = documentProvider,
    syntaxNodeProvider = syntaxNodeProvider,
  ),
) {
  public companion object {
    /**
     * Kept in the companion so the set is built once, not per instance or call.
     */
    private val referenceTypes: SyntaxElementTypeSet = syntaxElementTypeSetOf(
      JavaSyntaxElementType.REFERENCE_EXPRESSION,
      JavaSyntaxElementType.JAVA_CODE_REFERENCE
    )
  }

  /**
   * Identifiers are matched on the leaf token type, while references are matched on composite
   * element types.
   */
  override fun isIdentifier(node: SyntaxNode): Boolean {
    return node.type == JavaSyntaxTokenType.IDENTIFIER
  }

  override fun isReference(node: SyntaxNode): Boolean {
    return node.elementTypeIn(referenceTypes)
  }
}
