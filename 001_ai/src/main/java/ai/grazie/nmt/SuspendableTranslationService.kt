package ai.grazie.nmt

import ai.grazie.nlp.langs.Language
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/** A sentence [text] with its [translation]. */
@SafeJsExport
@Serializable
public data class SentenceWithTranslation(val text: String, val translation: String)

/** Translates texts from [fromLang] to [toLang], one result per text in order. */
public interface SuspendableTranslationService {
    /**
     * The language pair is given per call, so one instance can serve several pairs.
     */
    public suspend fun translate(texts: List<String>, fromLang: Language, toLang: Language): List<SentenceWithTranslation>
}
