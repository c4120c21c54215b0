/*
 * Exposes a syntax node's text and start and end offsets as getter-style functions.
 */
package ai.grazie.code.insight.psi

import fleet.com.jetbrains.lang.syntax.SyntaxNode

fun SyntaxNode.getTextAsStr(): String = textAsStr

fun SyntaxNode.getStartOffsetAsInt(): Int = startOffsetAsInt

fun SyntaxNode.getEndOffsetAsInt(): Int = endOffsetAsInt
