package ai.grazie.tree.blocking

import ai.grazie.nlp.langs.Language
import ai.grazie.tree.model.SentenceWithTreeDependencies

/** Parses sentences of one language into dependency trees. */
public interface BlockingTreeDependencyService {
    /**
     * The language is fixed by the implementation, not passed per call.
     */
    public fun parse(sentences: List<String>): List<SentenceWithTreeDependencies>
}

/** Parses sentences of a given language into dependency trees. */
public interface BlockingMultiTreeDependencyService {
    /**
     * The language is chosen per call, so one instance can serve several languages.
     */
    public fun parse(language: Language, sentences: List<String>): List<SentenceWithTreeDependencies>
}
