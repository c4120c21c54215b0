/*
 * Produces completion cut points with the LineBeginning strategy, at leaf syntax nodes whose start
 * offset is a key of the line-bounds map built from the whole text. Each processNode call looks at
 * one node and returns that node's cuts, or an empty list.
 */
package ai.grazie.code.features.java.cli.completion.splitting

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

class JavaLineBeginningSplitter(text: String, random: Random, fastForwardNewlines: Boolean, endStrategy: SplittingEndStrategy = SplittingEndStrategy.All, randomLineStrategyIntervalMax: Int) : JavaSubSplitter(text, random, fastForwardNewlines, endStrategy, randomLineStrategyIntervalMax) {
    private lateinit var root: SyntaxNode
    private val bounds: TreeMap<Int, Int> = buildLineBounds(text)
    override fun processNode(node: SyntaxNode): List<CutPoint> {
        // The root comes from the first node seen and is kept for every later call, so all nodes
        // passed in must belong to one tree.
        if (!::root.isInitialized) root = node.findRoot()
        // Only leaves qualify, so a parent and its first leaf that share a start offset give cuts
        // once, not twice.
        return if (bounds.containsKey(node.getStartOffsetAsInt()) && node.children().none()) {
            // The cut sequence is cut short by takeUntilInterruption and then copied into a list.
            allAvailableCuts(root, SplittingStrategy.LineBeginning, node.getStartOffsetAsInt()).takeUntilInterruption().toList()
        } else emptyList()
    }
}
