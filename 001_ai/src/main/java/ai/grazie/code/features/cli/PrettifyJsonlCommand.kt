/*
 * A command-line tool that reads a JSON Lines file one line at a time and parses each line. It can
 * drop one nested property from each record, then writes the record back out pretty-printed. A
 * property path such as contexts:content is followed through nested objects and through every
 * object inside an array. Because of pretty printing, a record with nested content spans several
 * lines in the output.
 */
package ai.grazie.code.features.cli

import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.parameters.arguments.argument
import com.github.ajalt.clikt.parameters.options.convert
import com.github.ajalt.clikt.parameters.options.option
import com.github.ajalt.clikt.parameters.types.path

import java.nio.file.Path
import kotlin.io.path.bufferedWriter
import kotlin.io.path.useLines

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

class PrettifyJsonlCommand : CliktCommand(name = "prettify-jsonl") {
    private val inputFile: Path by argument("input-file", help = "Input file")
        .path(mustExist = true, canBeDir = false, mustBeReadable = true)

    private val outputFile: Path by argument("output-file", help = "Output file")
        .path(canBeDir = false)

    // Property path, split into its nested names
    private val propertyToRemove: List<String>? by option(
        "--remove-property",
        help = "Property to remove from JSON objects, e.g. 'contexts:content'"
    ).convert { it.split(":") }

    override fun run() {
        val defaultJson = Json {
            prettyPrint = true
        }

        // A missing option becomes an empty path, so the check below skips the rebuild and records
        // pass through unchanged.
        val propertyToRemove = this.propertyToRemove ?: emptyList()

        outputFile.bufferedWriter().use { outputWriter ->
            inputFile.useLines { lines ->
                lines.forEach { line ->
                    val json = defaultJson.parseToJsonElement(line)
                    // Top-level arrays and primitives are never filtered; only objects are
                    // rebuilt.
                    val output = if (json is JsonObject && propertyToRemove.isNotEmpty()) {
                        rebuildWithoutProperty(json, propertyToRemove)
                    } else {
                        json
                    }

                    // Each encoded record ends with a newline, so records stay separated even
                    // though each one may cover several lines.
                    outputWriter.append(defaultJson.encodeToString(output)).append('\n')
                }
            }
        }
    }

    /**
     * Returns a new object rather than editing the input, consuming one path segment per level of
     * nesting. For ["contexts","content"], the "content" key is removed from "contexts", or from
     * each object in it if it is an array.
     */
    private fun rebuildWithoutProperty(json: JsonObject, propertyToRemove: List<String>): JsonObject {
        if (propertyToRemove.isEmpty()) return json

        val childName = propertyToRemove.first()
        // A missing key, or an empty path, returns the original instance without copying anything.
        if (!json.containsKey(childName)) return json // Not found

        return buildMap {
            putAll(json)
            // On the last segment the key itself is removed. Otherwise the copied value is
            // replaced by a filtered child, and a primitive child is kept as it is.
            if (propertyToRemove.size == 1) {
                remove(childName)
            } else {
                val child = json[childName]

                when (child) {
                    is JsonObject -> {
                        put(childName, rebuildWithoutProperty(child, propertyToRemove.drop(1)))
                    }
                    is JsonArray -> {
                        // Array elements that are not objects are kept unchanged, and the array
                        // keeps its length and order.
                        put(childName, JsonArray(child.map {
                            when (it) {
                                is JsonObject -> rebuildWithoutProperty(it, propertyToRemove.drop(1))
                                else -> it
                            }
                        }))
                    }
                    else -> {
                        // Do nothing
                    }
                }
            }
        }.let { JsonObject(it) }
    }
}
