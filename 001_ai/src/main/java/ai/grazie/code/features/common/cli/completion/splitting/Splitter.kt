/*
 * Declares a per-file splitter whose default directory mode prints the configuration, picks files
 * and lazily joins their splits.
 */
package ai.grazie.code.features.common.cli.completion.splitting

import java.nio.file.Path
import kotlin.collections.emptyList
import kotlin.sequences.Sequence

interface Splitter {
    fun splitFile(file: Path, configuration: SplittingConfiguration.File): List<Split>

    fun splitDirectory(configuration: SplittingConfiguration): Sequence<Split> {
        println(
            """
                Splitting with the following configuration:
                $configuration
            """.trimIndent(),
        )
        return selectFilesForSplitting(configuration)
            .flatMap { file ->
                runCatching { splitFile(file, configuration.fileConfiguration) }
                    .onFailure { it -> System.err.println("Failed to split file $file: $it") }
                    .getOrDefault(emptyList())
            }
    }
}
