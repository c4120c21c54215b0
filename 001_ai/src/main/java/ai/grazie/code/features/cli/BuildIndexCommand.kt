/*
 * Defines the "index" subcommand: it parses a required project-root directory and a required
 * output file path, then passes both, with the language fixed at construction, to buildIndex.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.files.model.Language
import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.parameters.options.option
import com.github.ajalt.clikt.parameters.options.required
import com.github.ajalt.clikt.parameters.types.path

class BuildIndexCommand(
    private val language: Language,
) : CliktCommand(name = "index", help = "Build index") {
    /**
     * Parsing rejects a path that is missing, unreadable or a regular file.
     */
    private val inputDirectory by option("-i", "--input-directory", help = "Input directory (project root)")
        .path(mustExist = true, canBeFile = false, mustBeReadable = true).required()

    private val outputFile by option("-o", "--output-file", help = "Output file")
        .path(canBeDir = false).required()

    override fun run() = buildIndex(language, inputDirectory, outputFile)
}
