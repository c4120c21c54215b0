// Stand-in for fleet.org.jetbrains.kotlin.kmp.parser.KotlinParser: parses Kotlin text into a syntax tree.
package fleet.org.jetbrains.kotlin.kmp.parser

import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import com.intellij.platform.syntax.tree.SyntaxNode
import com.intellij.platform.syntax.treesitter.TreeLexer

/**
 * Hands the builder's text to the tree-sitter Kotlin grammar and gives the builder the tree in
 * Kotlin's node types (see [KtNodeTypes]). The grammar has its own error recovery and reads a
 * `{` after a call as a lambda argument, so the two options change nothing.
 */
class KotlinParser(
    useRecoveryTokenSet: Boolean,
    preferBlockOnResolveAmbiguityBetweenTheBlockAndLambda: Boolean,
) {
    /**
     * Sets a finished tree as root in one step, while the Kotlin parser builds its tree token by
     * token through the builder's markers.
     */
    fun parse(builder: SyntaxTreeBuilder) {
        builder.setRoot(TreeLexer.treeFor(builder.text, ::buildTree))
    }

    companion object {
        internal fun buildTree(text: CharSequence): SyntaxNode = buildKotlinTree(text)
    }
}
