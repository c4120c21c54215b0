/*
 * Builds a Parser that parses input with the Python syntax definition under the given cancellation
 * provider, then wraps the root as a Python-tagged syntax node.
 */
package ai.grazie.code.features.python

import ai.grazie.code.insight.psi.Parser
import ai.grazie.code.insight.psi.fleet.asFleetSyntaxNode

import com.intellij.platform.syntax.tree.parse

import fleet.com.jetbrains.python.syntax.PythonSyntaxDefinition

fun PythonParser(): Parser = Parser { input, cancellationProvider ->
  val root = parse(input, PythonSyntaxDefinition, { sequenceOf(PythonSyntaxDefinition.language) }, cancellationProvider, null)
  root.asFleetSyntaxNode { PythonSyntaxDefinition.language }
}
