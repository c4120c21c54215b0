/*
 * Parses Java source text into a syntax tree and turns it into a list of cut points for completion
 * splitting. One splitter is built per configured strategy. Each non-error node in the tree is
 * then offered to every splitter, and their cuts are concatenated. Before any cutting, input is
 * rejected if it has a significant error element or if its top-level content is only comments and
 * blanks. The resulting cuts pass through random and shape filters. These filters draw from the
 * same random source the splitters receive, so reordering steps changes which cuts survive for a
 * given seed.
 */
package ai.grazie.code.features.java.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SPLITTING_END_STRATEGY_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SINGLE_LINE_CUT_KEY
import ai.grazie.code.features.common.cli.completion.splitting.onTheSameLine
import ai.grazie.code.features.common.cli.completion.splitting.onlyOneSymbolInTheFirstLine
import ai.grazie.code.features.common.cli.completion.splitting.onlyNonAlphanumericSymbolsInTheFirstLine
import ai.grazie.code.features.common.cli.completion.splitting.SplittingConfiguration
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.TextSplitter
import ai.grazie.code.features.common.cli.completion.splitting.takeUntilInterruption
import ai.grazie.code.features.java.JavaParser
import ai.grazie.code.files.model.Documents
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.endOffsetAsInt
import ai.grazie.code.insight.psi.startOffsetAsInt

import com.intellij.java.syntax.element.JavaDocSyntaxElementType
import com.intellij.java.syntax.element.JavaDocSyntaxTokenTypes
import com.intellij.java.syntax.element.JavaSyntaxTokenType
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import com.intellij.platform.syntax.element.SyntaxTokenTypes

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.children

import org.jetbrains.annotations.VisibleForTesting

internal object JavaSplitter : TextSplitter {
    @VisibleForTesting
    override fun createAllCuts(
        text: String,
        configuration: SplittingConfiguration.File,
    ): List<CutPoint> {
        val javaParser = JavaParser()
        val node = javaParser.parse(text, null)
        val splitters = configuration.strategies.map {
            when (it) {
                SplittingStrategy.BlockBeginning -> {
                    // Block-beginning cuts work only with the All end strategy; any other end
                    // strategy fails here with IllegalArgumentException before any node is
                    // processed.
                    require(configuration.endStrategy == SplittingEndStrategy.All)
                    JavaBlockBeginningSplitter(text, configuration.random, configuration.fastForwardNewlines)
                }

                SplittingStrategy.LineBeginning -> JavaLineBeginningSplitter(
                    text = text,
                    random = configuration.random,
                    fastForwardNewlines = configuration.fastForwardNewlines,
                    endStrategy = configuration.endStrategy,
                    randomLineStrategyIntervalMax = configuration.randomLineStrategyIntervalMax,
                )

                SplittingStrategy.MiddleOfLine -> JavaMiddleOfLineSplitter(
                    text = text,
                    random = configuration.random,
                    fastForwardNewlines = configuration.fastForwardNewlines,
                    endStrategy = configuration.endStrategy,
                    randomLineStrategyIntervalMax = configuration.randomLineStrategyIntervalMax,
                )

                SplittingStrategy.MiddleOfToken -> JavaMiddleOfTokenSplitter(
                    text = text,
                    random = configuration.random,
                    fastForwardNewlines = configuration.fastForwardNewlines,
                    endStrategy = configuration.endStrategy,
                    randomLineStrategyIntervalMax = configuration.randomLineStrategyIntervalMax,
                )

                else -> throw IllegalArgumentException("Unsupported splitting strategy: $it")
            }
        }

        // The descendants are materialized once because the list is read twice: by the error check
        // and by cut generation.
        val nodes = node.descendants().takeUntilInterruption().toList()
        // A single significant error anywhere rejects the whole text.
        require(nodes.none { significantErrorElement(it, text, configuration.privateDataMarkers) }) {
            "Error elements are not supported"
        }
        // Only direct children of the root are checked, so a file holding just a line comment and
        // whitespace is rejected.
        require(!onlyCommentOrBlankElements(node.children().takeUntilInterruption().asIterable())) {
            "The text does not contain any meaningful content, only comments or blank elements"
        }

        // Error nodes are skipped here even when they were tolerated above, for example blank
        // errors or errors on a marker line.
        return nodes.asSequence()
            .filter { it.type != SyntaxTokenTypes.ERROR_ELEMENT }
            .takeUntilInterruption()
            .flatMap { node ->
                splitters.flatMap { it.processNode(node) }
            }
            .filter { cut ->
                val effectiveEndStrategy = cut[SPLITTING_END_STRATEGY_KEY]
                // The random draw happens only for Immediate cuts, thanks to short-circuiting;
                // with emptyMiddleProbability 0.2, about one in five Immediate cuts is kept.
                effectiveEndStrategy != SplittingEndStrategy.Immediate ||
                        configuration.random.nextDouble() < configuration.emptyMiddleProbability
            }.filter { cut ->
                val suffixStartsInTheChildScope = cut[SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY]
                // Cuts with the key absent or false always pass. Cuts with it true pass only if
                // they are middle-of-line or middle-of-token, single-line, and win a draw against
                // hangingMiddleProbability.
                suffixStartsInTheChildScope != true || (
                        (cut.type == SplittingStrategy.MiddleOfLine || cut.type == SplittingStrategy.MiddleOfToken) &&
                                cut[SINGLE_LINE_CUT_KEY] == true &&
                                configuration.random.nextDouble() < configuration.hangingMiddleProbability
                        )
            }.filterNot { cut ->
                onlyOneSymbolInTheFirstLine(text, cut) ||
                        onlyNonAlphanumericSymbolsInTheFirstLine(text, cut)
            }
            .takeUntilInterruption()
            .toList()
    }

    /**
     * Returns true for an empty sequence, so a root with no children also fails the check above.
     */
    private fun onlyCommentOrBlankElements(nodes: Iterable<SyntaxNode>) = nodes.all {
        val isComment = it.elementTypeIn(
            syntaxElementTypeSetOf(
                JavaDocSyntaxElementType.DOC_COMMENT,
                JavaSyntaxTokenType.END_OF_LINE_COMMENT,
                JavaSyntaxTokenType.C_STYLE_COMMENT,
                SyntaxTokenTypes.WHITE_SPACE
            ) + JavaDocSyntaxTokenTypes.allJavaDocTypes
        )
        // Text that is blank counts too, even when its element type is not in the set.
        isComment || it.text.isBlank()
    }

    /**
     * Decides whether an error node blocks splitting: blank errors are ignored, multi-line errors
     * always block, and single-line errors block unless their line holds a private data marker.
     */
    private fun significantErrorElement(node: SyntaxNode, text: String, privateDataMarkers: Set<String>): Boolean {
        if (node.type != SyntaxTokenTypes.ERROR_ELEMENT) {
            return false
        }
        if (node.text.isBlank()) {
            return false
        }
        if (!onTheSameLine(node.startOffsetAsInt, node.endOffsetAsInt, text)) {
            return true
        }
        // Spans from the beginning of the error's first line to the end of its line, so a marker
        // elsewhere on that line also counts.
        val line = text.substring(
            Documents.getCurrentLineBeginning(text, node.startOffsetAsInt),
            Documents.getCurrentLineEndExclusive(text, node.endOffsetAsInt, false)
        )
        // With an empty marker set, every non-blank single-line error is significant.
        return privateDataMarkers.none { line.contains(it) }
    }
}
