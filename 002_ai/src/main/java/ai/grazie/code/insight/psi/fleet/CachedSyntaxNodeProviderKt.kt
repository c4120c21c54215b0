/*
 * Wraps a Fleet PSI parser as a Parser whose lambda passes the input to parse2 with this parser.
 */
package ai.grazie.code.insight.psi.fleet

import ai.grazie.code.insight.psi.Parser

import fleet.com.intellij.psi.FleetPsiParser
import fleet.com.jetbrains.lang.parsing.builder.parse2

fun FleetPsiParser.asParser(): Parser {
    return Parser { input, provider -> parse2(this@asParser, input) }
}
