/*
 * Builds a Parser that parses input text with the Python syntax definition, passing the caller's
 * cancellation provider through. It then converts the resulting tree into the fleet syntax-node
 * form, tagged with the Python language.
 */
package ai.grazie.code.features.python

import ai.grazie.code.insight.psi.Parser
import ai.grazie.code.insight.psi.fleet.asFleetSyntaxNode

import com.intellij.platform.syntax.LanguageSyntaxDefinition
import com.intellij.platform.syntax.tree.SyntaxNode
import com.intellij.platform.syntax.tree.parse

import fleet.com.jetbrains.python.syntax.PythonSyntaxDefinition

fun PythonParser(): Parser = Parser { input, cancellationProvider ->
    parse(
        definition = PythonSyntaxDefinition,
        languages = { sequenceOf(PythonSyntaxDefinition.language) },
        text = input,
        cancellationProvider = cancellationProvider
    ).asFleetSyntaxNode { PythonSyntaxDefinition.language }
}
