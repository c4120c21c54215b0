/*
 * Holds a syntax node together with its parent, which may be null.
 */
package ai.grazie.code.insight.psi.codeblock

import fleet.com.jetbrains.lang.syntax.SyntaxNode

data class Node(val current: SyntaxNode, val parent: SyntaxNode?)
