/*
 * Prints the Code Engine version constant when the version command runs.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.CODE_ENGINE_VERSION
import com.github.ajalt.clikt.core.CliktCommand

class VersionCommand : CliktCommand(name = "version") {
    override fun run() {
        echo("Code Engine version is $CODE_ENGINE_VERSION")
    }
}
