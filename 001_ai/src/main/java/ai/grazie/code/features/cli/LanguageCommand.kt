package ai.grazie.code.features.cli

import ai.grazie.code.files.model.Language

import com.github.ajalt.clikt.core.CliktCommand

/**
 * A placeholder command named after the language in lower case.
 */
class LanguageCommand(
    language: Language
) : CliktCommand(name = language.name.lowercase()) {
    /**
     * Running it does nothing; it only provides a per-language command name.
     */
    override fun run() {
        // No-op
    }
}
