package ai.grazie.code.features.common.resolve

import fleet.com.jetbrains.lang.syntax.SyntaxNode

/**
 * True for the nodes the resolve provider takes as identifiers.
 */
class CommonLocalResolveProviderNameIdentifiersClosure(
    private val provider: CommonLocalResolveProvider<*, *>,
) : (SyntaxNode) -> Boolean {
    override fun invoke(node: SyntaxNode): Boolean = provider.isIdentifier(node)
}
