package ai.grazie.code.features.python.completion.providers

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.python.syntax.element.PyElementTypes
import kotlinx.coroutines.flow.FlowCollector

/**
 * A flow collector that filters Python syntax nodes to only emit IMPORT_ELEMENT nodes.
 * IMPORT_ELEMENT represents individual items in an import statement
 * e.g., in "import a, b as c", each of "a" and "b as c" is an IMPORT_ELEMENT.
 */
@Suppress("UNCHECKED_CAST")
class ImportElementCollector<T>(private val collector: FlowCollector<T>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Nodes of other types, such as commas and whitespace between import items, are dropped
        // without being emitted. The cast assumes the upstream flow carries only SyntaxNode
        // values.
        if ((value as SyntaxNode).type == PyElementTypes.IMPORT_ELEMENT) collector.emit(value)
    }
}
