/*
 * Extension that wraps a platform syntax node in a Fleet-facing adapter that carries the given
 * language mapper.
 */
package ai.grazie.code.insight.psi.fleet

import fleet.com.jetbrains.lang.syntax.SyntaxNode

fun com.intellij.platform.syntax.tree.SyntaxNode.asFleetSyntaxNode(languageMapper: LanguageMapper): SyntaxNode {
    return FleetSyntaxNodeAdapter(this, languageMapper)
}
