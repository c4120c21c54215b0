package ai.grazie.code.features.common.resolve

import fleet.com.jetbrains.lang.syntax.SyntaxNode

/**
 * Filter for the children of a declaration that are its name: the identifiers of the provider's
 * language.
 */
internal class CommonLocalResolveProviderNameIdentifiersClosure(
    private val provider: CommonLocalResolveProvider<*, *>,
) : (SyntaxNode) -> Boolean {
    override fun invoke(node: SyntaxNode): Boolean = provider.isIdentifier(node)
}
