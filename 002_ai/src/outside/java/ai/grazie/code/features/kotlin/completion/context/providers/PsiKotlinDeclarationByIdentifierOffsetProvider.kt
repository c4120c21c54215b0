/*
 * Adapts the generic identifier-offset declaration lookup to Kotlin. It passes the Kotlin language
 * tag and a Kotlin code-block provider, built from the same document and syntax-node providers, to
 * the base class, and renders subtrees with the shared declaration collector.
 */
package ai.grazie.code.features.kotlin.completion.context.providers

import ai.grazie.code.features.kotlin.codeblock.PsiKotlinCodeBlockProvider
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiDeclarationByIdentifierOffsetProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider

import fleet.com.jetbrains.lang.syntax.SyntaxNode

class PsiKotlinDeclarationByIdentifierOffsetProvider<Path>(
  languageProvider: LanguageProvider<Path>,
  documentProvider: DocumentProvider<Path, *>,
  syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : PsiDeclarationByIdentifierOffsetProvider<Path>(
  languageProvider,
  documentProvider,
  Language.kotlin,
  PsiKotlinCodeBlockProvider(documentProvider, syntaxNodeProvider),
  syntaxNodeProvider
) {
  /**
   * documentText is unused: output comes from leaf nodes under startNode with default options, so
   * imports, comments and private members are excluded.
   */
  override suspend fun collectDeclarationsInSubtree(
    documentText: String, startNode: SyntaxNode,
  ): String = PsiKotlinDeclarationsProvider.collectDeclarationsInSubtree(startNode, KotlinDeclarationsProvider.DeclarationOptions())
}
