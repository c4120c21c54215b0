package ai.grazie.code.features.common.resolve

import fleet.com.jetbrains.lang.syntax.SyntaxNode

/**
 * Picks the child that the collector takes for an identifier, the name of a declaration.
 */
internal class CommonSymbolCollectorGetIdentifierNodeClosure(
    private val collector: CommonSymbolCollector<*>,
) : (SyntaxNode) -> Boolean {
    /**
     * Keeps exactly what collector.isIdentifier accepts; this class adds no rule.
     */
    override fun invoke(node: SyntaxNode): Boolean = collector.isIdentifier(node)
}
