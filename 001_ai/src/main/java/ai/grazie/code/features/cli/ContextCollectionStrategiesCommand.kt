/*
 * Writes contextCollectionStrategies to a file as pretty-printed JSON, with each language keyed by
 * its lowercased name (KOTLIN becomes "kotlin") and mapped to an object of strategy name to
 * description.
 */
package ai.grazie.code.features.cli

import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.parameters.arguments.argument
import com.github.ajalt.clikt.parameters.types.path
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlin.io.path.writeText

class ContextCollectionStrategiesCommand : CliktCommand(name = "context-collection-strategies") {
    companion object {
        private val json = Json { prettyPrint = true }
    }

    private val outputFile by argument("output-file", "Output file")
        .path(canBeDir = false)

    override fun run() {
        outputFile.writeText(
            json.encodeToString(
                contextCollectionStrategies.mapKeys { (lang) ->
                    lang.name.lowercase()
                }.mapValues { (_, strategies) ->
                    strategies.associate { strategy ->
                        strategy.name to strategy.description
                    }
                }
            )
        )
    }
}
