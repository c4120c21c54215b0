package ai.grazie.code.features.common.resolve

import fleet.com.jetbrains.lang.syntax.SyntaxNode

/**
 * True for the nodes the collector takes as identifiers.
 */
class CommonSymbolCollectorGetIdentifierNodeClosure(
    private val collector: CommonSymbolCollector<*>,
) : (SyntaxNode) -> Boolean {
    override fun invoke(node: SyntaxNode): Boolean = collector.isIdentifier(node)
}
