package ai.grazie.tree.suspendable

import ai.grazie.nlp.langs.Language
import ai.grazie.tree.model.SentenceWithTreeDependencies

/** Parses sentences of one language into dependency trees. */
public interface SuspendableTreeDependencyService {
    /**
     * The suspending form; the language is fixed by the implementation.
     */
    public suspend fun parse(sentences: List<String>): List<SentenceWithTreeDependencies>
}

/** Parses sentences of a given language into dependency trees. */
public interface SuspendableMultiTreeDependencyService {
    /**
     * The suspending form; the language is chosen per call.
     */
    public suspend fun parse(language: Language, sentences: List<String>): List<SentenceWithTreeDependencies>
}
