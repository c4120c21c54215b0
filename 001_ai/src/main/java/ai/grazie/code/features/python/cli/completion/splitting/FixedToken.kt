/*
 * Copies an ANTLR token's text, offsets, column and type into read-only fields, kept next to the
 * source token, so later changes to that token don't show here.
 */
package ai.grazie.code.features.python.cli.completion.splitting

import org.antlr.v4.runtime.Token

data class FixedToken(
    val token: Token,
    val text: String,
    val startIndex: Int,
    val stopIndex: Int,
    val charPositionInLine: Int,
    val type: Int
) {
    constructor(token: Token) : this(
        token,
        token.text,
        token.startIndex,
        token.stopIndex,
        token.charPositionInLine,
        token.type
    )
}
