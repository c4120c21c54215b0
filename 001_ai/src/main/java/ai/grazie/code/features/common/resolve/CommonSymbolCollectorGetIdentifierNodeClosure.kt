package ai.grazie.code.features.common.resolve

import fleet.com.jetbrains.lang.syntax.SyntaxNode

/**
 * Finds the name of a declaration: its first child that is an identifier of the collector's
 * language.
 */
internal class CommonSymbolCollectorGetIdentifierNodeClosure(
    private val collector: CommonSymbolCollector<*>,
) : (SyntaxNode) -> Boolean {
    override fun invoke(node: SyntaxNode): Boolean = collector.isIdentifier(node)
}
