/*
 * Yields LineBeginning cut points at leaf syntax nodes whose start offset is a key of the
 * line-bounds map built once from the whole text. Each such offset is handed to the inherited
 * allAvailableCuts together with the tree root, which is found lazily.
 */
package ai.grazie.code.features.kotlin.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.buildLineBounds
import ai.grazie.code.features.common.cli.completion.splitting.takeUntilInterruption
import ai.grazie.code.insight.psi.findRoot
import ai.grazie.code.insight.psi.getStartOffsetAsInt

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children

import java.util.TreeMap

import kotlin.random.Random

class KotlinLineBeginningSplitter(
  text: String,
  random: Random,
  fastForwardNewlines: Boolean,
  endStrategy: SplittingEndStrategy = SplittingEndStrategy.All,
  randomLineStrategyIntervalMax: Int
) : KotlinSubSplitter(text, random, fastForwardNewlines, endStrategy, randomLineStrategyIntervalMax) {
  private lateinit var root: SyntaxNode
  private val bounds: TreeMap<Int, Int> = buildLineBounds(text)

  override fun processNode(node: SyntaxNode): List<CutPoint> {
    // The root is taken from the first node processed and kept, so every later node is expected to
    // belong to the same tree.
    if (!::root.isInitialized) root = node.findRoot()
    // Only leaves count, so an offset is not offered again by each enclosing node that shares its
    // start offset.
    return if (bounds.containsKey(node.getStartOffsetAsInt()) && node.children().none()) {
      allAvailableCuts(root, SplittingStrategy.LineBeginning, node.getStartOffsetAsInt()).takeUntilInterruption().toList()
    }
    else emptyList()
  }
}
