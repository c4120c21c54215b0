package ai.grazie.def

import ai.grazie.nlp.langs.Language
import ai.grazie.text.TextRange
import kotlinx.serialization.Serializable

/** The [definitions] of [word]; empty when none is known. */
@Serializable
public data class WordDefinition(val word: String, val definitions: List<String>)

/** Defines the word at a range of a text in a given language. */
public interface SuspendableMultiDefinitionService {
    /**
     * Receives the whole text plus the range that locates the word within it.
     */
    public suspend fun define(text: String, interval: TextRange, language: Language): WordDefinition
}
