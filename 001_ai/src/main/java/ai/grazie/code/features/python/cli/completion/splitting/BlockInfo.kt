/*
 * Groups a block's tokens line by line with its level, body end and body-start token.
 */
package ai.grazie.code.features.python.cli.completion.splitting

import org.antlr.v4.runtime.Token

data class BlockInfo(
    val blockLines: List<List<FixedToken>>,
    val level: Int,
    val bodyEndIndex: Int,
    val bodyStartToken: Token,
) {
}
