package ai.grazie.code.features.python.completion.providers

import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.psi.getTextAsStr

import fleet.com.jetbrains.lang.syntax.SyntaxNode

import kotlinx.coroutines.flow.FlowCollector

/**
 * Turns each import element of a plain `import` statement into one ImportedQualifiedName; elements
 * whose name and target cannot be extracted are dropped without emitting.
 */
private class ImportElementCollector(
    private val downstream: FlowCollector<ImportedQualifiedName>,
    private val provider: PsiPythonImportsProvider,
    private val node: SyntaxNode,
): FlowCollector<SyntaxNode> {
    override suspend fun emit(value: SyntaxNode) {
        (value
            .let(provider::extractImportElementNameAndTarget)
            ?.let { (name, target) ->
                ImportedQualifiedName(
                    source = provider.toImportedQualifiedNameSource(name),
                    imported = null,
                    target = target?.getTextAsStr(),
                    content = provider.extractImportContent(node),
                )
            })
            ?.let { downstream.emit(it) }
    }
}
