/*
 * Cuts Kotlin source into completion cut points by parsing it once into a syntax tree and running
 * every node through one splitter per configured strategy. The text is rejected before splitting
 * if it holds a significant error element or has only comments or blank top-level children. The
 * cut points each splitter yields are then filtered, some at random by configured probabilities,
 * and some by what their first line holds. The two top-level functions supply the default strategy
 * set and an empty map of split processors.
 */
package ai.grazie.code.features.kotlin.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SPLITTING_END_STRATEGY_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SINGLE_LINE_CUT_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SplittingConfiguration
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.TextSplitter
import ai.grazie.code.features.common.cli.completion.splitting.defaultSplittingStrategies
import ai.grazie.code.features.common.cli.completion.splitting.onTheSameLine
import ai.grazie.code.features.common.cli.completion.splitting.onlyNonAlphanumericSymbolsInTheFirstLine
import ai.grazie.code.features.common.cli.completion.splitting.onlyOneSymbolInTheFirstLine
import ai.grazie.code.features.common.cli.completion.splitting.processing.SplitProcessingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.processing.SplitProcessor
import ai.grazie.code.features.common.cli.completion.splitting.takeUntilInterruption
import ai.grazie.code.features.kotlin.KotlinParser
import ai.grazie.code.files.model.Documents
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.endOffsetAsInt
import ai.grazie.code.insight.psi.startOffsetAsInt

import com.intellij.platform.syntax.element.SyntaxTokenTypes

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.org.jetbrains.kotlin.kmp.lexer.KtTokens

import org.jetbrains.annotations.VisibleForTesting

object KotlinSplitter : TextSplitter {
  /**
   * Error elements stay in the tree but are never offered to the splitters. A cut whose end
   * strategy is Immediate survives only with emptyMiddleProbability. A cut whose suffix starts in
   * a child scope survives only if it is a single-line MiddleOfLine or MiddleOfToken cut and also
   * passes a draw against hangingMiddleProbability.
   */
  @VisibleForTesting
  override fun createAllCuts(text: String, configuration: SplittingConfiguration.File): List<CutPoint> {
    // The parsed tree is shared by the validation checks and the splitting pass below.
    val root = KotlinParser().parse(text, null)

    val splitters = configuration.strategies.map {
      when (it) {
        // The three line and token splitters get identical arguments; only BlockBeginning omits
        // the end strategy and the interval maximum.
        SplittingStrategy.MiddleOfToken -> KotlinMiddleOfTokenSplitter(text, configuration.random, configuration.fastForwardNewlines, configuration.endStrategy, configuration.randomLineStrategyIntervalMax)
        SplittingStrategy.MiddleOfLine -> KotlinMiddleOfLineSplitter(text, configuration.random, configuration.fastForwardNewlines, configuration.endStrategy, configuration.randomLineStrategyIntervalMax)
        SplittingStrategy.LineBeginning -> KotlinLineBeginningSplitter(text, configuration.random, configuration.fastForwardNewlines, configuration.endStrategy, configuration.randomLineStrategyIntervalMax)
        SplittingStrategy.BlockBeginning -> {
          // map is eager, so a BlockBeginning strategy with any end strategy other than All fails
          // here, before any node is examined.
          require(configuration.endStrategy == SplittingEndStrategy.All)
          KotlinBlockBeginningSplitter(text, configuration.random, configuration.fastForwardNewlines)
        }
        else -> throw IllegalArgumentException("Unsupported splitting strategy: $it")
      }
    }

    // Materialised as a list because it is walked twice, once for the error check and once for
    // splitting.
    val allNodes = root.descendants().takeUntilInterruption().toList()

    // One multi-line error element, or one single-line error element on a line with no private
    // data marker, rejects the whole text.
    if (allNodes.any { significantErrorElement(it, text, configuration.privateDataMarkers) })
      throw IllegalArgumentException("Error elements are not supported")

    // Only the root's direct children are checked, so one meaningful top-level child is enough to
    // pass.
    if (root.children().takeUntilInterruption().asIterable().onlyCommentOrBlankElements())
      throw IllegalArgumentException("The text does not contain any meaningful content, only comments or blank elements")

    // Perform splitting
    return allNodes
      .asSequence()
      .filterNot { it.type == SyntaxTokenTypes.ERROR_ELEMENT } // Error elements are not split
      .takeUntilInterruption()
      .flatMap { node -> splitters.flatMap { it.processNode(node) } }
      .filter { it[SPLITTING_END_STRATEGY_KEY] != SplittingEndStrategy.Immediate || configuration.random.nextDouble() < configuration.emptyMiddleProbability }
      .filter { it[SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY] != true || (it.type == SplittingStrategy.MiddleOfLine || it.type == SplittingStrategy.MiddleOfToken) && it[SINGLE_LINE_CUT_KEY] == true && configuration.random.nextDouble() < configuration.hangingMiddleProbability }
      .filterNot {
        // Cuts whose first line is a single symbol, or only non-alphanumeric symbols, are dropped.
        onlyOneSymbolInTheFirstLine(text, it) ||
        onlyNonAlphanumericSymbolsInTheFirstLine(text, it)
      }
      .takeUntilInterruption()
      .toList()
  }

  /**
   * Says whether there are only comments or blank elements in the elements.
   */
  private fun Iterable<SyntaxNode>.onlyCommentOrBlankElements(): Boolean = all {
    // all returns true on an empty iterable, so a root with no children is treated as having no
    // meaningful content.
    it.elementTypeIn(KtTokens.COMMENTS) || it.text.isBlank()
  }

  /**
   * Says whether the error element is not a broken private data.
   */
  private fun significantErrorElement(node: SyntaxNode, text: String, privateDataMarkers: Set<String>): Boolean {
    // Any other node type is never significant.
    if (node.type != SyntaxTokenTypes.ERROR_ELEMENT) return false

    // Blank error elements are tolerated.
    if (node.text.isBlank()) return false

    // An error spanning more than one line is always significant, whatever markers it contains.
    return if (!onTheSameLine(node.startOffsetAsInt, node.endOffsetAsInt, text)) true
    else {
      // Both offsets lie on the same line here, so this is exactly that one full line.
      val line = text.substring(
        Documents.getCurrentLineBeginning(text, node.startOffsetAsInt),
        Documents.getCurrentLineEndExclusive(text, node.endOffsetAsInt, false)
      )
      // A marker anywhere on the line, even outside the error node, makes the error insignificant;
      // with an empty marker set every such error is significant.
      privateDataMarkers.none { line.contains(it) }
    }
  }
}

/**
 * Kotlin uses the shared default strategy set unchanged.
 */
fun kotlinSplittingStrategies(): Set<SplittingStrategy> = defaultSplittingStrategies()

/**
 * Kotlin registers no extra split processors.
 */
fun kotlinSplitProcessingStrategies(): Map<SplitProcessingStrategy, SplitProcessor> = emptyMap()
