/*
 * Single-method contract that turns source text into a syntax tree, with optional cancellation
 * checks.
 */
package ai.grazie.code.insight.psi

import com.intellij.platform.syntax.CancellationProvider
import fleet.com.jetbrains.lang.syntax.SyntaxNode

fun interface Parser {
  fun parse(text: CharSequence, cancellationProvider: CancellationProvider?): SyntaxNode
}
