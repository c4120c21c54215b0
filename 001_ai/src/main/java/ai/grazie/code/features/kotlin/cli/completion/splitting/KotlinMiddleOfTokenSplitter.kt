/*
 * Yields MiddleOfToken cut points at offsets strictly inside leaf tokens and inside the words of
 * comments, while string templates produce none. processNode sends each node to processComment or
 * processRange, and processRange picks interior offsets. processOffset keeps only offsets flanked
 * by non-whitespace before asking the inherited allAvailableCuts.
 */
package ai.grazie.code.features.kotlin.cli.completion.splitting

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

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.org.jetbrains.kotlin.kmp.lexer.KtTokens
import fleet.org.jetbrains.kotlin.kmp.parser.KtNodeTypes

import kotlin.random.Random

class KotlinMiddleOfTokenSplitter(
  text: String,
  random: Random,
  fastForwardNewlines: Boolean,
  endStrategy: SplittingEndStrategy = SplittingEndStrategy.All,
  randomLineStrategyIntervalMax: Int
) : KotlinSubSplitter(text, random, fastForwardNewlines, endStrategy, randomLineStrategyIntervalMax) {
  private lateinit var root: SyntaxNode

  override fun processNode(node: SyntaxNode): List<CutPoint> {
    if (!::root.isInitialized) root = node.findRoot()

    return when {
      node.elementTypeIn(comments) -> processComment(node)
      node.type == KtNodeTypes.STRING_TEMPLATE -> emptyList()
      // Leaves nested in comments or string templates are left out here, since comments are
      // tokenized whole and templates are not cut.
      node.children().none() && !node.isInheritorOfAny(nodesToSkip) -> processRange(TextRange(node.getStartOffsetAsInt(), node.getEndOffsetAsInt()))
      else -> emptyList()
    }
  }

  private val comments = KtTokens.COMMENTS
  private val nodesToSkip = comments + KtNodeTypes.STRING_TEMPLATE

  private fun processRange(range: TextRange): List<CutPoint> {
    // A token shorter than two characters has no interior offset.
    if (range.length < 2) return emptyList()

    // For a range [10, 14) the candidates are 11, 12 and 13; unless allCutPoints() holds,
    // singleOrRandom reduces them to at most one.
    return ((range.start + 1) until range.endExclusive).toList()
      .let { if (allCutPoints()) it else listOfNotNull(it.singleOrRandom(random)) }
      .flatMap { processOffset(it) }
  }

  private fun processOffset(offset: Int): List<CutPoint> {
    if (!offset.betweenNonWhiteSpaces()) return emptyList()
    return allAvailableCuts(root, SplittingStrategy.MiddleOfToken, offset).takeUntilInterruption().toList()
  }

  private fun processComment(node: SyntaxNode): List<CutPoint> {
    require(node.type == KtTokens.EOL_COMMENT || node.type == KtTokens.BLOCK_COMMENT || node.type == KtTokens.SHEBANG_COMMENT || node.type == KtTokens.DOC_COMMENT)
    val commentText = node.getTextAsStr()
    val tokens = StandardWordTokenizer.tokenize(commentText)
    return tokens.flatMap { token ->
      val start = node.getStartOffsetAsInt() + token.interval.start
      // Word intervals are relative to the comment text, so they are shifted by the node's start
      // into file offsets.
      processRange(TextRange(start, start + token.interval.length))
    }
  }

  /**
   * True only when the offset lies in 1..text.length-1 and both the character before it and the
   * one at it are non-whitespace; in "ab c", offset 1 passes but 2 fails because text[2] is a
   * space.
   */
  private fun Int.betweenNonWhiteSpaces(): Boolean =
    if (this >= 1 && this <= text.length - 1) !text[this - 1].isWhitespace() && !text[this].isWhitespace() else false

}
