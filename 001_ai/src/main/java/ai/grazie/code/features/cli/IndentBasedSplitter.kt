package ai.grazie.code.features.cli

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SplittingConfiguration
import ai.grazie.code.features.common.cli.completion.splitting.TextSplitter

import org.jetbrains.annotations.VisibleForTesting

/**
 * A generic indent-based text splitter that does not need any details about its language.
 */
object IndentBasedSplitter : TextSplitter {
    /**
     * The collector is built per call, so no state is kept between texts.
     */
    @VisibleForTesting
    override fun createAllCuts(text: String, configuration: SplittingConfiguration.File): List<CutPoint> =
        IndentBasedCutPointCollector(text, configuration).processText()
}
