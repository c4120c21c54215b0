/*
 * Reports Go call sites as references for the repo map. It walks every descendant of a file's
 * syntax tree and keeps call expressions. For each one it takes the first reference expression
 * child and then the last identifier child inside that.
 */
package ai.jetbrains.code.features.repomap.cli.references

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiReferenceProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import fleet.com.goide.GoTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.lang.syntax.findLastChild
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

internal class GoReferenceProviderForRepoMap<Path>(
  languageProvider: LanguageProvider<Path>,
  documentProvider: DocumentProvider<Path, *>,
  syntaxNodeProvider: SyntaxNodeProvider<Path>
) : PsiReferenceProvider<Path>(languageProvider, documentProvider, Language.Go, syntaxNodeProvider) {
  /**
   * mapNotNull drops a call with no reference expression child, or whose reference expression has
   * no identifier child, so such calls yield no reference instead of failing; nodes are emitted in
   * descendant traversal order.
   */
  override fun getReferenceNodes(ast: SyntaxNode): Flow<SyntaxNode> = ast.descendants()
    .filter { node -> node.type == GoTypes.CALL_EXPR }
    .mapNotNull { callNode -> callNode.findFirstChild { node -> node.type == GoTypes.REFERENCE_EXPRESSION } }
    .mapNotNull { referenceExpr -> referenceExpr.findLastChild { node -> node.type == GoTypes.IDENTIFIER } }
    .asFlow()
}
