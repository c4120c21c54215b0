/*
 * Produces completion cut points strictly inside tokens, using the MiddleOfToken strategy.
 * processNode turns each leaf outside comments and strings into its text range, and each comment
 * into the ranges of its word tokens. processRange picks interior offsets from a range, either all
 * of them or one at random. processOffset keeps only offsets with non-whitespace characters on
 * both sides, then asks allAvailableCuts on the cached root. String and text-block literals never
 * yield cuts.
 */
package ai.grazie.code.features.java.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.allCutPoints
import ai.grazie.code.features.common.cli.completion.splitting.singleOrRandom
import ai.grazie.code.features.common.cli.completion.splitting.takeUntilInterruption
import ai.grazie.code.files.model.TextRange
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
import kotlin.random.Random

class JavaMiddleOfTokenSplitter(text: String, random: Random, fastForwardNewlines: Boolean, endStrategy: SplittingEndStrategy = SplittingEndStrategy.All, randomLineStrategyIntervalMax: Int) : JavaSubSplitter(text, random, fastForwardNewlines, endStrategy, randomLineStrategyIntervalMax) {
    private lateinit var root: SyntaxNode
    private val comments = syntaxElementTypeSetOf(JavaDocSyntaxElementType.DOC_COMMENT, JavaSyntaxTokenType.END_OF_LINE_COMMENT, JavaSyntaxTokenType.C_STYLE_COMMENT)
    private val strings = syntaxElementTypeSetOf(JavaSyntaxTokenType.STRING_LITERAL, JavaSyntaxTokenType.TEXT_BLOCK_LITERAL)
    private val nodesToSkip: SyntaxElementTypeSet = comments + strings
    override fun processNode(node: SyntaxNode): List<CutPoint> {
        if (!::root.isInitialized) root = node.findRoot()
        return if (node.elementTypeIn(comments)) processComment(node)
        else if (node.elementTypeIn(strings)) emptyList()
        else if (node.children().none() && !node.isInheritorOfAny(nodesToSkip)) processRange(TextRange(node.getStartOffsetAsInt(), node.getEndOffsetAsInt()))
        else emptyList()
    }

    private fun processRange(range: TextRange): List<CutPoint> {
        // A range shorter than two characters has no offset strictly between its ends.
        if (range.length < 2) return emptyList()
        // Only interior offsets are taken, so a range from 20 to 24 gives 21, 22 and 23, never the
        // token's own boundaries.
        val offsets = (range.start + 1 until range.endExclusive).toList()
        // When allCutPoints() is false, singleOrRandom draws one offset using the shared random.
        // The list cannot be empty here because the length is at least two, and listOfNotNull
        // drops a null result in any case.
        val selected = if (allCutPoints()) offsets else listOfNotNull(offsets.singleOrRandom(random))
        return selected.flatMap { offset -> processOffset(offset) }
    }

    private fun processOffset(offset: Int): List<CutPoint> {
        // Offsets that touch whitespace on either side, such as those inside a whitespace leaf,
        // give nothing.
        if (!betweenNonWhiteSpaces(offset)) return emptyList()
        return allAvailableCuts(root, SplittingStrategy.MiddleOfToken, offset).takeUntilInterruption().toList()
    }

    private fun processComment(node: SyntaxNode): List<CutPoint> {
        require(node.type == JavaDocSyntaxElementType.DOC_COMMENT || node.type == JavaSyntaxTokenType.END_OF_LINE_COMMENT || node.type == JavaSyntaxTokenType.C_STYLE_COMMENT)
        val content = node.getTextAsStr()
        val tokens = StandardWordTokenizer.tokenize(content)
        return tokens.flatMap { token ->
            val startOffset = node.getStartOffsetAsInt() + token.interval.start
            processRange(TextRange(startOffset, startOffset + token.interval.length))
        }
    }

    /**
     * Offset 0 and offset text.length fail the range check, which also keeps text[offset - 1] and
     * text[offset] within bounds. In "a b", offset 1 fails because text[1] is a space.
     */
    private fun betweenNonWhiteSpaces(offset: Int) = if (offset < 1 || offset > text.length - 1) false else !text[offset - 1].isWhitespace() && !text[offset].isWhitespace()
}
