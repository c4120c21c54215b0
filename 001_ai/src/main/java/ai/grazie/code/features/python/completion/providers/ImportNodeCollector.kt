/*
 * Turns the children of a `from ... import` statement into ImportedQualifiedName records and
 * passes them to a downstream collector. The flow class wraps an upstream flow of syntax nodes,
 * and collecting it collects that upstream through ImportNodeCollector. ImportNodeCollector maps
 * each child by its element type and emits only non-null results. Every record carries the same
 * source list and the import content taken from the statement node.
 */
package ai.grazie.code.features.python.completion.providers

import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.psi.getTextAsStr

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.python.syntax.element.PyElementTypes

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps one child node at a time and forwards a record only when the mapping yields one.
 */
private class ImportNodeCollector(
    private val downstream: FlowCollector<ImportedQualifiedName>,
    private val provider: PsiPythonImportsProvider<*>,
    private val source: List<String>,
    private val node: SyntaxNode,
): FlowCollector<SyntaxNode> {
    override suspend fun emit(value: SyntaxNode) {
        value.type.let {
            when (it) {
                // The provider splits the element into a name node and an optional target node. If
                // it returns null, nothing is emitted. Otherwise the name's text becomes the
                // record's name and the target's text, when present, becomes the alias.
                PyElementTypes.IMPORT_ELEMENT -> {
                    value
                        .let(provider::extractImportElementNameAndTarget)
                        ?.let { (name, target) ->
                            ImportedQualifiedName(
                                source = source,
                                name = name.getTextAsStr(),
                                alias = target?.getTextAsStr(),
                                content = with(provider) { node.extractImportContent() },
                            )
                        }
                }
                // A star import always yields one record with name "*" and no alias.
                PyElementTypes.STAR_IMPORT_ELEMENT -> {
                    ImportedQualifiedName(
                        source = source,
                        name = "*",
                        alias = null,
                        content = with(provider) { node.extractImportContent() },
                    )
                }
                else -> {
                    // Children of any other element type map to null and are skipped.
                    null
                }
            }
        }?.let { downstream.emit(it) }
    }
}

/**
 * The names that the children in [upstream] of the `from ... import` statement [node] import from
 * [source].
 */
internal class PsiPythonImportsProviderCollectImportsInvokeSuspendInlinedMapNotNullClosure2x2(
    private val upstream: Flow<SyntaxNode>,
    private val provider: PsiPythonImportsProvider<*>,
    private val source: List<String>,
    private val node: SyntaxNode,
) : Flow<ImportedQualifiedName> {
    /**
     * Each collect call starts a fresh upstream collection. Import content is extracted again for
     * every record emitted, not cached.
     */
    override suspend fun collect(collector: FlowCollector<ImportedQualifiedName>) =
        upstream.collect(ImportNodeCollector(collector, provider, source, node))
}
