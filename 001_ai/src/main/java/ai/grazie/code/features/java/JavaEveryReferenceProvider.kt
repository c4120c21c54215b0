/*
 * Configures the generic syntax-based every-reference provider for Java by passing it the Java
 * language, the syntax element types to treat as references, and the token types to treat as
 * identifiers.
 */
package ai.grazie.code.features.java

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiEveryReferenceProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import com.intellij.java.syntax.element.JavaSyntaxElementType
import com.intellij.java.syntax.element.JavaSyntaxTokenType
import com.intellij.platform.syntax.syntaxElementTypeSetOf

public class JavaEveryReferenceProvider<Path>(
  languageProvider: LanguageProvider<Path>,
  documentProvider: DocumentProvider<Path, *>,
  syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : PsiEveryReferenceProvider<Path>(
  languageProvider,
  documentProvider,
  Language.Java,
  syntaxElementTypeSetOf(
    JavaSyntaxElementType.REFERENCE_EXPRESSION,
    JavaSyntaxElementType.JAVA_CODE_REFERENCE,
  ),
  syntaxElementTypeSetOf(JavaSyntaxTokenType.IDENTIFIER),
  syntaxNodeProvider,
)
