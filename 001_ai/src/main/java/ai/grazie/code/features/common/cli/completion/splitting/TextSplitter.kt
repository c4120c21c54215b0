/*
 * Turns one file into splits: its text is read once, the implementer proposes every candidate cut,
 * and selectCutsAndSort chooses and orders the cuts that become splits.
 */
package ai.grazie.code.features.common.cli.completion.splitting

import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.model.Documents
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.jetbrains.annotations.VisibleForTesting

internal interface TextSplitter : Splitter {
    @VisibleForTesting
    fun createAllCuts(text: String, configuration: SplittingConfiguration.File): List<CutPoint>

    override fun splitFile(file: Path, configuration: SplittingConfiguration.File): List<Split> {
        println("Splitting $file")
        // Blocks on the suspending read; !! throws if no text comes back for the path.
        val text = runBlocking { Documents.textByPath(JVMDocumentProvider, file)!! }

        val cutPoints = createAllCuts(text, configuration)
        return cutPoints.selectCutsAndSort(configuration).map { it.toSplit(file, text) }
    }
}
