/*
 * Yields MiddleOfLine cut points for Kotlin syntax nodes, routing each node by kind. Comments are
 * cut at the start of each word, string templates at their quotes, and other leaves at their own
 * start, each only where the offset passes isInsideLine. Every chosen offset goes through
 * processOffset to the inherited allAvailableCuts, using the root found from the first node seen.
 */
package ai.grazie.code.features.kotlin.cli.completion.splitting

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

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.org.jetbrains.kotlin.kmp.lexer.KtTokens
import fleet.org.jetbrains.kotlin.kmp.parser.KtNodeTypes

import java.util.LinkedHashSet
import java.util.TreeMap

import kotlin.random.Random

class KotlinMiddleOfLineSplitter(
  text: String,
  random: Random,
  fastForwardNewlines: Boolean,
  endStrategy: SplittingEndStrategy = SplittingEndStrategy.All,
  randomLineStrategyIntervalMax: Int
) : KotlinSubSplitter(text, random, fastForwardNewlines, endStrategy, randomLineStrategyIntervalMax) {
  private lateinit var root: SyntaxNode
  private val bounds: TreeMap<Int, Int> = buildLineBounds(text)

  private val comments = KtTokens.COMMENTS
  /**
   * Leaves under a comment or string template are skipped by the leaf branch of processNode,
   * because those nodes are handled whole by their own branches.
   */
  private val nodesToSkip = comments + KtNodeTypes.STRING_TEMPLATE

  override fun processNode(node: SyntaxNode): List<CutPoint> {
    if (!::root.isInitialized) root = node.findRoot()

    return when {
      // Comment and template checks come before the leaf check, so a comment token that is itself
      // a leaf is split by words, not at its start.
      node.elementTypeIn(comments) -> processComment(node)
      node.type == KtNodeTypes.STRING_TEMPLATE -> processStringTemplate(node)
      node.children().none() && node.getStartOffsetAsInt().isInsideLine(bounds) && !node.isInheritorOfAny(nodesToSkip) ->
        processOffset(node.getStartOffsetAsInt())
      else -> emptyList()
    }
  }

  private fun processOffset(offset: Int): List<CutPoint> =
    allAvailableCuts(root, SplittingStrategy.MiddleOfLine, offset).takeUntilInterruption().toList()

  private fun processComment(node: SyntaxNode): List<CutPoint> {
    require(node.type == KtTokens.EOL_COMMENT || node.type == KtTokens.BLOCK_COMMENT || node.type == KtTokens.SHEBANG_COMMENT || node.type == KtTokens.DOC_COMMENT)
    val text = node.getTextAsStr()
    val tokens = StandardWordTokenizer.tokenize(text)
    // These bounds come from the comment's own text and shadow the file-wide field, so word starts
    // are tested in comment-local offsets before being shifted by the node's start.
    val bounds = buildLineBounds(text)
    return tokens.flatMap { token ->
      val offset = token.interval.start
      if (offset.isInsideLine(bounds))
        processOffset(node.getStartOffsetAsInt() + offset)
      else
        emptyList()
    }
  }

  private fun processStringTemplate(node: SyntaxNode): List<CutPoint> {
    require(node.type == KtNodeTypes.STRING_TEMPLATE)
    // The ordered set drops duplicates: in an empty literal "" the opening quote's end equals the
    // closing quote's start, so that offset is cut once.
    val offsets = LinkedHashSet<Int>()
    node.children().firstOrNull()?.let { first ->
      if (first.type == KtTokens.OPEN_QUOTE) {
        offsets.add(first.getStartOffsetAsInt())
        offsets.add(first.getEndOffsetAsInt())
      }
    }
    node.children().lastOrNull()?.let { last ->
      if (last.type == KtTokens.CLOSING_QUOTE) {
        offsets.add(last.getStartOffsetAsInt())
      }
    }
    // Quote offsets are already file offsets, so they are checked against the file-wide bounds.
    return offsets.flatMap { offset ->
      if (offset.isInsideLine(bounds)) {
        processOffset(offset)
      }
      else
        emptyList()
    }
  }
}
