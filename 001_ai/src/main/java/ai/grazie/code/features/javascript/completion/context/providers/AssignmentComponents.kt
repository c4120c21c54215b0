/*
 * Holds a call node and the optional reference node assigned from it.
 */
package ai.grazie.code.features.javascript.completion.context.providers

import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal data class AssignmentComponents(
    val reference: SyntaxNode?,
    val call: SyntaxNode
)
