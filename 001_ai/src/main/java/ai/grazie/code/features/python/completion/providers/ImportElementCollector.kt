package ai.grazie.code.features.python.completion.providers

import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.psi.getTextAsStr
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import fleet.com.jetbrains.python.syntax.element.PyElementTypes

/**
 * Turns each import element of a plain `import` statement into one ImportedQualifiedName; elements
 * whose name and target cannot be extracted are dropped without emitting.
 */
private class ImportElementCollector(
    private val downstream: FlowCollector<ImportedQualifiedName>,
    private val provider: PsiPythonImportsProvider<*>,
    private val node: SyntaxNode,
): FlowCollector<SyntaxNode> {
    override suspend fun emit(value: SyntaxNode) {
        (value
            .let(provider::extractImportElementNameAndTarget)
            ?.let { (name, target) ->
                ImportedQualifiedName(
                    source = provider.toImportedQualifiedNameSource(name),
                    name = null,
                    alias = target?.getTextAsStr(),
                    content = with(provider) { node.extractImportContent() },
                )
            })
            ?.let { downstream.emit(it) }
    }
}

/**
 * A flow collector that filters Python syntax nodes to only emit IMPORT_ELEMENT nodes.
 * IMPORT_ELEMENT represents individual items in an import statement
 * e.g., in "import a, b as c", each of "a" and "b as c" is an IMPORT_ELEMENT.
 */
@Suppress("UNCHECKED_CAST")
class ImportElementFilterCollector<T>(private val collector: FlowCollector<T>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Nodes of other types, such as commas and whitespace between import items, are dropped
        // without being emitted. The cast assumes the upstream flow carries only SyntaxNode
        // values.
        if ((value as SyntaxNode).type == PyElementTypes.IMPORT_ELEMENT) collector.emit(value)
    }
}

/**
 * The IMPORT_ELEMENT nodes of [upstream].
 */
internal class PsiPythonImportsProviderCollectImportsInvokeSuspendInlinedFilterClosure2x1(
    private val upstream: Flow<SyntaxNode>,
) : Flow<SyntaxNode> {
    override suspend fun collect(collector: FlowCollector<SyntaxNode>) = upstream.collect(ImportElementFilterCollector(collector))
}

/**
 * The names that the import elements in [upstream] of the plain `import` statement [node] import.
 */
internal class PsiPythonImportsProviderCollectImportsInvokeSuspendInlinedMapNotNullClosure2x1(
    private val upstream: Flow<SyntaxNode>,
    private val provider: PsiPythonImportsProvider<*>,
    private val node: SyntaxNode,
) : Flow<ImportedQualifiedName> {
    override suspend fun collect(collector: FlowCollector<ImportedQualifiedName>) =
        upstream.collect(ImportElementCollector(collector, provider, node))
}
