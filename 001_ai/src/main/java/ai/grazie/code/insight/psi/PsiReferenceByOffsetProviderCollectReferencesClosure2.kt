/*
 * Reads the document at a path, parses it in the provider's language and walks the subtree around
 * the requested offset, keeping nodes the provider accepts as the same or an outer scope. From
 * those it keeps the ones the provider treats as references and emits their identifier nodes to
 * the collector. Nothing is emitted if the document cannot be read.
 */
package ai.grazie.code.insight.psi

import ai.grazie.code.files.model.Documents
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.mapNotNull

internal class PsiReferenceByOffsetProviderCollectReferencesClosure2<Path>(
    private val provider: PsiReferenceByOffsetProvider<Path>,
    private val path: Path,
    private val request: Int
) : suspend (FlowCollector<SyntaxNode>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<SyntaxNode>) {
        val document = Documents.charsByPath(provider.documentProvider, path) ?: return
        val ast = provider.syntaxNodeProvider.parse(document, provider.language)

        // Walk the subtree around the requested offset, then keep and convert the matching nodes
        val nodes = with(provider) {
            ast.bottomToTopRightToLeftSubtree(request) { node ->
                provider.sameOrOuterScope(request, node)
            }
        }
        val filtered = nodes.filter { provider.isReference(it) }
        // Reference nodes for which findIdentifierNode returns null are dropped and never emitted.
        val references = filtered.mapNotNull { provider.findIdentifierNode(it) }

        collector.emitAll(references)
    }
}
