/*
 * Produces completion cut points with the MiddleOfLine strategy, at offsets that fall inside a
 * line. processNode sends comment tokens to processComment, which cuts at the start of each word
 * in the comment. It sends string and text-block literals to processStringTemplate, which cuts
 * around their quotes. Any other leaf is cut at its start offset. Every path ends in
 * processOffset, which asks allAvailableCuts on the cached root for the cuts at one absolute
 * offset.
 */
package ai.grazie.code.features.java.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.buildLineBounds
import ai.grazie.code.features.common.cli.completion.splitting.isInsideLine
import ai.grazie.code.features.common.cli.completion.splitting.takeUntilInterruption
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.findRoot
import ai.grazie.code.insight.psi.getEndOffsetAsInt
import ai.grazie.code.insight.psi.getStartOffsetAsInt
import ai.grazie.code.insight.psi.getTextAsStr
import ai.grazie.code.insight.psi.isInheritorOfAny
import ai.grazie.nlp.tokenizer.word.StandardWordTokenizer
import com.intellij.java.syntax.element.JavaDocSyntaxElementType
import com.intellij.java.syntax.element.JavaSyntaxTokenType
import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import java.util.TreeMap
import kotlin.random.Random

class JavaMiddleOfLineSplitter(text: String, random: Random, fastForwardNewlines: Boolean, endStrategy: SplittingEndStrategy = SplittingEndStrategy.All, randomLineStrategyIntervalMax: Int) : JavaSubSplitter(text, random, fastForwardNewlines, endStrategy, randomLineStrategyIntervalMax) {
    private lateinit var root: SyntaxNode
    private val bounds: TreeMap<Int, Int> = buildLineBounds(text)
    private val comments = syntaxElementTypeSetOf(JavaDocSyntaxElementType.DOC_COMMENT, JavaSyntaxTokenType.END_OF_LINE_COMMENT, JavaSyntaxTokenType.C_STYLE_COMMENT)
    private val strings = syntaxElementTypeSetOf(JavaSyntaxTokenType.STRING_LITERAL, JavaSyntaxTokenType.TEXT_BLOCK_LITERAL)
    /**
     * Leaves for which isInheritorOfAny matches one of these types stay out of the generic leaf
     * path in processNode.
     */
    private val nodesToSkip: SyntaxElementTypeSet = comments + strings
    override fun processNode(node: SyntaxNode): List<CutPoint> {
        if (!::root.isInitialized) root = node.findRoot()
        // Comments and strings are checked before the leaf test, so these tokens take their own
        // paths even when they are leaves.
        if (node.elementTypeIn(comments)) return processComment(node)
        if (node.elementTypeIn(strings)) return processStringTemplate(node)
        return if (node.children().none() && node.getStartOffsetAsInt().isInsideLine(bounds) && !node.isInheritorOfAny(nodesToSkip)) {
            processOffset(node.getStartOffsetAsInt())
        } else emptyList()
    }

    private fun processOffset(offset: Int): List<CutPoint> = allAvailableCuts(root, SplittingStrategy.MiddleOfLine, offset).takeUntilInterruption().toList()

    private fun processComment(node: SyntaxNode): List<CutPoint> {
        // This holds whenever processNode is the caller, because it routes only these three types
        // here; any other type throws IllegalArgumentException.
        require(node.type == JavaDocSyntaxElementType.DOC_COMMENT || node.type == JavaSyntaxTokenType.END_OF_LINE_COMMENT || node.type == JavaSyntaxTokenType.C_STYLE_COMMENT)
        val content = node.getTextAsStr()
        val tokens = StandardWordTokenizer.tokenize(content)
        // This local map shadows the class field and holds bounds for the comment text alone.
        // Token offsets are relative to the comment, so they are checked against this map before
        // being shifted to absolute offsets.
        val bounds = buildLineBounds(content)
        return tokens.flatMap { token ->
            val startOffset = token.interval.start
            // A comment that starts at 100, holding a word token that starts at 7 within it, gives
            // a cut offset of 107.
            if (startOffset.isInsideLine(bounds)) processOffset(node.getStartOffsetAsInt() + startOffset)
            else emptyList()
        }
    }

    private fun processStringTemplate(node: SyntaxNode): List<CutPoint> {
        require(node.type == JavaSyntaxTokenType.STRING_LITERAL || node.type == JavaSyntaxTokenType.TEXT_BLOCK_LITERAL)
        // Text blocks open and close with three quotes, plain string literals with one
        val quotes = if (text.startsWith("\"\"\"", node.getStartOffsetAsInt())) 3 else 1
        // Cuts go before the opening quote, after it and before the closing quote. A plain literal
        // spanning 10 to 15 gives 10, 11 and 14. An empty literal spanning 10 to 12 gives 10, 11
        // and 11, which the set reduces to 10 and 11.
        val offsets = setOf(node.getStartOffsetAsInt(), node.getStartOffsetAsInt() + quotes, node.getEndOffsetAsInt() - quotes)
        // Unlike the comment offsets, these offsets are absolute, so they are checked against the
        // field bounds of the whole text.
        return offsets.flatMap { offset -> if (offset.isInsideLine(bounds)) processOffset(offset) else emptyList() }
    }
}
