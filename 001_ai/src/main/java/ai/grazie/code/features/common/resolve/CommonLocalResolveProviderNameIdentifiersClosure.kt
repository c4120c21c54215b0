package ai.grazie.code.features.common.resolve

import fleet.com.jetbrains.lang.syntax.SyntaxNode

/**
 * Keeps the children that the provider takes for identifiers, the names a declaration introduces.
 */
internal class CommonLocalResolveProviderNameIdentifiersClosure(
    private val provider: CommonLocalResolveProvider<*, *>,
) : (SyntaxNode) -> Boolean {
    /**
     * Keeps exactly what provider.isIdentifier accepts; this class adds no rule.
     */
    override fun invoke(node: SyntaxNode): Boolean = provider.isIdentifier(node)
}
