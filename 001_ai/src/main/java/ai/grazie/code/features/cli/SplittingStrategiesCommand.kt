/*
 * Writes the splitting strategies available for each language to a JSON file, as a map from the
 * lowercased language name to a map of strategy id to description.
 */
package ai.grazie.code.features.cli

import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.parameters.arguments.argument
import com.github.ajalt.clikt.parameters.types.path
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlin.io.path.writeText

class SplittingStrategiesCommand : CliktCommand(
    name = "splitting-strategies"
) {
    private val outputFile by argument(name = "output-file", help = "Output file").path(canBeDir = false)

    override fun run() {
        outputFile.writeText(
            json.encodeToString(
                splittingStrategies
                    .mapKeys {
                        it.key.name.lowercase()
                    }.mapValues {
                        // associateBy keeps the last strategy when two share an id.
                        it.value.associateBy { strategy -> strategy.id }.mapValues { v -> v.value.description }
                    }
            )
        )
    }

    companion object {
        /**
         * One pretty-printing Json instance is shared by every command instance.
         */
        private val json = Json { prettyPrint = true }
    }
}
