/*
 * Finds declaration text for the identifier under a cursor offset in files of one language. It
 * reads the document text, parses it into a syntax tree and scans the nodes covering the offset.
 * The first node whose extracted code block has an identifier span containing the offset is handed
 * to the subclass. Every miss yields an empty string.
 */
package ai.grazie.code.insight.psi

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.model.DeclarationByIdentifierOffsetProvider
import ai.grazie.code.insight.psi.codeblock.PsiCodeBlockProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.descendantsByOffset

abstract class PsiDeclarationByIdentifierOffsetProvider<Path>(
  private val languageProvider: LanguageProvider<Path>,
  private val documentProvider: DocumentProvider<Path, *>,
  private val language: Language,
  private val codeBlockProvider: PsiCodeBlockProvider<Path>,
  private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : DeclarationByIdentifierOffsetProvider<Path> {
  override suspend fun isApplicable(path: Path): Boolean =
    languageProvider.language(path) == language

  override suspend fun getDeclaration(path: Path, offset: Int): String {
    val documentText = Documents.textByPath(documentProvider, path) ?: return ""
    val rootNode = syntaxNodeProvider.parse(documentText, language)
    // The span is half-open: an identifier at offset 10 with text "foo" matches offsets 10 to 12
    // but not 13.
    val cursorInEntityNode = rootNode.descendantsByOffset(offset).firstOrNull {
      val codeBlock = codeBlockProvider.extractCodeBlock(it)
      val entityIdentifier = codeBlock?.identifier
      entityIdentifier != null && entityIdentifier.offset <= offset && offset < entityIdentifier.offset + entityIdentifier.text.length
    } ?: return ""
    return collectDeclarationsInSubtree(documentText, cursorInEntityNode) ?: ""
  }

  protected abstract suspend fun collectDeclarationsInSubtree(
    documentText: String,
    startNode: SyntaxNode,
  ): String?
}
