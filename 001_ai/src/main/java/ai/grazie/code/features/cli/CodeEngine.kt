/*
 * Declares a Clikt command with no options whose run does nothing.
 */
package ai.grazie.code.features.cli

import com.github.ajalt.clikt.core.CliktCommand

class CodeEngine : CliktCommand() {
    override fun run() = Unit
}
