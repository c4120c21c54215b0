package ai.grazie.ner.suspendable

import ai.grazie.ner.model.SentenceWithNERAnnotations
import ai.grazie.nlp.langs.Language

/** Finds named entities in sentences of one language. */
public interface SuspendableNERAnnotationService {
    /**
     * The language is fixed by the implementation, not passed per call.
     */
    public suspend fun annotate(sentences: List<String>): List<SentenceWithNERAnnotations>
}

/** Finds named entities in sentences of a given language. */
public interface SuspendableMultiNERAnnotationService {
    /**
     * The language is chosen per call, so one instance can serve several languages.
     */
    public suspend fun annotate(language: Language, sentences: List<String>): List<SentenceWithNERAnnotations>
}
